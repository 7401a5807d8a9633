/*
 * Holds the confirm and decline button contents for the privacy consent dialog as single lambda
 * instances, so every use shares the same objects. The confirm text uses the accent color and
 * semibold weight, which sets it apart from the decline text in the secondary color.
 */
package com.learn.hokkien.ui.legal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.learn.hokkien.R
import com.learn.hokkien.ui.theme.AppColors

internal object ComposableSingletonsPrivacyConsentDialog {
    val agreeButtonText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.privacy_consent_agree),
            color = AppColors.accent,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
    val declineButtonText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.privacy_consent_decline),
            color = AppColors.textSecondary,
            fontSize = 16.sp
        )
    }
}
