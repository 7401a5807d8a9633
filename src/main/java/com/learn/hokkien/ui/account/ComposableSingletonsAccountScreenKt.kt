/*
 * Holds fixed parts of the account screen's UI as composable lambdas stored in vals, so each
 * lambda is the same instance whenever it is passed as a slot. The logout title, message, confirm
 * and cancel lambdas supply a confirmation dialog's texts. The rest supply a back icon, two 20 dp
 * accent icons and a full-width logout row. None takes parameters or reads state, so only resource
 * and theme values change what they show.
 */
package com.learn.hokkien.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Face
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.learn.hokkien.R
import com.learn.hokkien.ui.theme.AppColors

internal object ComposableSingletonsAccountScreenKt {
    /**
     * Uses the same settings_logout string as the logout row below, so the dialog title matches
     * the row's label.
     */
    internal val logoutDialogTitle: @Composable () -> Unit = @Composable {
        Text(
            stringResource(R.string.settings_logout),
        )
    }
    internal val logoutDialogMessage: @Composable () -> Unit = @Composable {
        Text(
            stringResource(R.string.account_logout_confirm),
        )
    }
    /**
     * The RowScope receiver lets this be a button's content, and the DangerRed color marks this as
     * the destructive choice.
     */
    internal val logoutConfirmButtonText: @Composable RowScope.() -> Unit = @Composable {
        Text(
            stringResource(R.string.account_logout_confirm_btn),
            color = DangerRed,
        )
    }
    internal val cancelButtonText: @Composable RowScope.() -> Unit = @Composable {
        Text(
            stringResource(R.string.cancel),
        )
    }
    internal val backIcon: @Composable () -> Unit = @Composable {
        // This content description is the only label screen readers get for the icon-only back
        // control.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = AppColors.textPrimary,
        )
    }
    internal val nicknameIcon: @Composable () -> Unit = @Composable {
        // A null content description makes screen readers skip this icon.
        Icon(
            imageVector = Icons.Default.Face,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = AppColors.accent,
        )
    }
    internal val emailIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Email,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = AppColors.accent,
        )
    }
    /**
     * The ColumnScope receiver means this lambda fills a column-based slot.
     */
    internal val logoutRow: @Composable ColumnScope.() -> Unit = @Composable {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = 0.dp,
                    vertical = 16.dp,
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ExitToApp,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = DangerRed,
            )
            Text(
                stringResource(R.string.settings_logout),
                modifier = Modifier.padding(start = 8.dp),
                color = DangerRed,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
