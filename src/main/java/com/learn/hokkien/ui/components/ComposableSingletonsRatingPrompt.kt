/*
 * Holds reusable composable pieces for the rating feedback alert: a title text, a message text and
 * a confirm button. The button uses `lambda$1988649147` as its content and closes the alert by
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
    internal val `lambda$1988649147`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ok))
    }

    // Confirm button of the feedback alert; dismisses the alert.
    internal val `lambda$1963002302`: @Composable () -> Unit = {
        TextButton(
            onClick = {
                RatingManager.isShowingFeedbackAlert = false
            },
            content = `lambda$1988649147`,
        )
    }

    /**
     * Title of the feedback alert.
     */
    internal val `lambda$_1481003070`: @Composable () -> Unit = {
        Text(stringResource(R.string.rating_feedback_title))
    }

    /**
     * Body text of the feedback alert.
     */
    internal val `lambda$_194520765`: @Composable () -> Unit = {
        Text(stringResource(R.string.rating_feedback_message))
    }
}
