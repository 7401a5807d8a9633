/*
 * Holds reusable composable pieces for the rating feedback alert: a title text, a message text and
 * a confirm button. The button uses okButtonText as its content and closes the alert by
 * clearing RatingManager.isShowingFeedbackAlert.
 */
package com.learn.hokkien.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.learn.hokkien.R
import com.learn.hokkien.data.RatingManager

@Suppress("unused")
object ComposableSingletonsRatingPromptKt {
    /**
     * Typed as a RowScope receiver so it can be passed straight to TextButton as content; it shows
     * the localized OK label.
     */
    internal val okButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ok))
    }

    // Confirm button of the feedback alert; dismisses the alert.
    internal val feedbackConfirmButton: @Composable () -> Unit = {
        TextButton(
            onClick = {
                RatingManager.isShowingFeedbackAlert = false
            },
            content = okButtonText,
        )
    }

    /**
     * Title of the feedback alert.
     */
    internal val feedbackTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.rating_feedback_title))
    }

    /**
     * Body text of the feedback alert.
     */
    internal val feedbackMessage: @Composable () -> Unit = {
        Text(stringResource(R.string.rating_feedback_message))
    }
}
