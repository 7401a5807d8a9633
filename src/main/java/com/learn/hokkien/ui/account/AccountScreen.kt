/*
 * Shows the signed-in account: nickname and email from AuthSession, an entry that pushes the
 * account-deletion screen, and a logout card. Logging out asks first in a dialog built from the
 * pieces of ComposableSingletonsAccountScreenKt; confirming clears TokenStore, which also drops
 * the membership cache, and pops this screen.
 */
package com.learn.hokkien.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.learn.hokkien.R
import com.learn.hokkien.data.cloud.AuthSession
import com.learn.hokkien.data.cloud.TokenStore
import com.learn.hokkien.ui.components.appBackgroundGradient
import com.learn.hokkien.ui.components.noRippleClickable
import com.learn.hokkien.ui.main.AppNavigator
import com.learn.hokkien.ui.main.SubScreen
import com.learn.hokkien.ui.theme.AppColors

/**
 * Reads email and nickname from AuthSession as Compose state, so a change there, such as the clear
 * on logout, recomposes the rows; navigator supplies both the back action and the push to the
 * deletion screen.
 */
@Composable
fun AccountScreen(navigator: AppNavigator) {
    val email by AuthSession.email.collectAsState()
    val nickname by AuthSession.nickname.collectAsState()
    // rememberSaveable keeps the dialog open across activity recreation, such as a rotation,
    // instead of closing it silently.
    var showLogoutDialog by rememberSaveable { mutableStateOf(false) }
    // One shape is shared by the info card, the deletion row and the logout card so their corners
    // match.
    val cardShape = RoundedCornerShape(16.dp)

    // The gradient is applied before statusBarsPadding, so it fills the area under the status bar
    // while the content starts below it.
    Column(Modifier.fillMaxSize().background(appBackgroundGradient()).statusBarsPadding()) {
        // The back button and the title share one Box, so the title stays centred on the full
        // width whatever the button's size.
        Box(Modifier.fillMaxWidth().height(48.dp)) {
            // navigator.pop is handed over as the click handler itself, the same action the logout
            // confirmation calls.
            IconButton(
                onClick = navigator.pop,
                modifier = Modifier.align(Alignment.CenterStart),
                content = ComposableSingletonsAccountScreenKt.backIcon
            )
            Text(
                stringResource(R.string.account_title),
                color = AppColors.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.align(Alignment.Center)
            )
        }
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Column(Modifier.fillMaxWidth().background(AppColors.surface, cardShape)) {
                // A null nickname, as when none is stored, shows "-" rather than an empty value;
                // the email row below does the same.
                InfoRow(ComposableSingletonsAccountScreenKt.nicknameIcon, stringResource(R.string.account_nickname), nickname ?: "-")
                // The divider starts 48dp in from the start edge, rather than running the card's
                // full width.
                HorizontalDivider(Modifier.padding(start = 48.dp), color = AppColors.divider)
                InfoRow(ComposableSingletonsAccountScreenKt.emailIcon, stringResource(R.string.account_email), email ?: "-")
            }
            // noRippleClickable comes before padding, so the padded area also takes the tap that
            // opens the deletion screen.
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(AppColors.surface, cardShape)
                    .noRippleClickable { navigator.push(SubScreen.DeleteAccount) }
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the title take the free width and pushes the arrow to the end.
                Text(stringResource(R.string.account_delete_title), color = AppColors.textPrimary, fontSize = 16.sp, modifier = Modifier.weight(1f))
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = AppColors.textSecondary)
            }
            // Tapping the card only raises the dialog; nothing is cleared until the confirm
            // button.
            Card(
                onClick = { showLogoutDialog = true },
                modifier = Modifier.fillMaxWidth(),
                shape = cardShape,
                colors = CardDefaults.cardColors(containerColor = AppColors.surface),
                elevation = CardDefaults.cardElevation(0.dp),
                content = ComposableSingletonsAccountScreenKt.logoutRow
            )
        }
    }

    // The dialog sits outside the Column and shows over the whole screen while the flag is set.
    if (showLogoutDialog) {
        // Confirm lowers the flag, clears TokenStore and then pops; a dismiss request or the
        // cancel button only lowers the flag, so the session stays.
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            title = ComposableSingletonsAccountScreenKt.logoutDialogTitle,
            text = ComposableSingletonsAccountScreenKt.logoutDialogMessage,
            confirmButton = {
                TextButton(
                    onClick = {
                        showLogoutDialog = false
                        TokenStore.clear()
                        navigator.pop()
                    },
                    content = ComposableSingletonsAccountScreenKt.logoutConfirmButtonText
                )
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog = false }, content = ComposableSingletonsAccountScreenKt.cancelButtonText)
            }
        )
    }
}

/** One label-value line of the account card, led by an icon from the singletons object. */
@Composable
private fun InfoRow(icon: @Composable () -> Unit, label: String, value: String) {
    // Icon, label and value sit 12dp apart inside 16dp padding, vertically centred.
    Row(
        Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is whatever composable the caller passes; here it comes from
        // ComposableSingletonsAccountScreenKt.
        icon()
        Text(label, color = AppColors.textPrimary, fontSize = 16.sp)
        // The value takes the rest of the width and is aligned to its end; a long email stays on
        // one line and is cut with an ellipsis rather than pushing the label aside.
        Text(
            value,
            color = AppColors.textSecondary,
            fontSize = 15.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.End
        )
    }
}
