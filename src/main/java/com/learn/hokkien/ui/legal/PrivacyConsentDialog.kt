/*
 * The first-start consent dialog. It cannot be dismissed by back or an outside tap, so the user
 * must agree or decline; the message links the terms and privacy documents through
 * ClickableLegalText. finishAppOnDecline ends the activity when the user declines.
 */
package com.learn.hokkien.ui.legal

import android.app.Activity
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.learn.hokkien.R
import com.learn.hokkien.ui.theme.AppColors

@Composable
fun PrivacyConsentDialog(onAgree: () -> Unit, onDecline: () -> Unit) {
    val termsLabel = stringResource(R.string.user_agreement)
    val privacyLabel = stringResource(R.string.privacy_policy)
    AlertDialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        containerColor = AppColors.surface,
        title = {
            Text(stringResource(R.string.privacy_consent_title), color = AppColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        },
        text = {
            // The labels are formatted into the message, so they always appear in it word for word.
            ClickableLegalText(
                message = stringResource(R.string.privacy_consent_message, termsLabel, privacyLabel),
                termsLabel = termsLabel,
                privacyLabel = privacyLabel,
                baseColor = AppColors.textSecondary,
                fontSize = 14.sp,
                lineHeight = 22.sp
            )
        },
        confirmButton = { TextButton(onClick = onAgree, content = ComposableSingletonsPrivacyConsentDialog.agreeButtonText) },
        dismissButton = { TextButton(onClick = onDecline, content = ComposableSingletonsPrivacyConsentDialog.declineButtonText) }
    )
}

/** Declining consent closes the app: the activity is finished; a null activity does nothing. */
fun finishAppOnDecline(activity: Activity?) {
    activity?.finish()
}
