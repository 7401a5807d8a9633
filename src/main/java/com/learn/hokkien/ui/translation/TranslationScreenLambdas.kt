/*
 * Holds the text content for the buttons and dialog of TranslationScreen as stored composable
 * lambdas, each showing one string resource. The button lambdas take RowScope so they fit button
 * content slots.
 */
package com.learn.hokkien.ui.translation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.learn.hokkien.R

/**
 * Composable lambdas for the dialog buttons and texts of [TranslationScreen].
 */
internal object TranslationScreenLambdas {
    /**
     * As vals on an object, each lambda is created once and reused across recompositions.
     */
    internal val copyEmailLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.copy_email))
    }

    internal val okLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ok))
    }

    internal val feedbackSubmittedTitleLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.translation_feedback_submitted_title))
    }

    internal val feedbackSubmittedMessageLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.translation_feedback_submitted_message))
    }
}
