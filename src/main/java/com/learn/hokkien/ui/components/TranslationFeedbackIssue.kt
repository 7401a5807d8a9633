/*
 * Lists the kinds of problems a user can report about a translation, each tied to the string
 * resource that holds its display title.
 */
package com.learn.hokkien.ui.components

import androidx.annotation.StringRes

import com.learn.hokkien.R

enum class TranslationFeedbackIssue(@StringRes val titleRes: Int) {
    RECOGNITION_FAILED(R.string.translation_issue_recognition),
    WRONG_WORD(R.string.translation_issue_wrong_word),
    WRONG_MEANING(R.string.translation_issue_meaning),
    ACCENT_ISSUE(R.string.translation_issue_accent),
    OTHER(R.string.translation_issue_other),
}
