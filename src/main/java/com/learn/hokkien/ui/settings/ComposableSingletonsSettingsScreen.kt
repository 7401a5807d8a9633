/*
 * Holds shared composable lambdas, each created once, that render localized text for settings
 * dialogs and buttons. The RowScope ones fit button content slots and the plain ones fit title or
 * text slots. Each looks up its string at composition, so the text follows the current locale.
 */
@file:Suppress("unused")

package com.learn.hokkien.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.learn.hokkien.R

internal object ComposableSingletonsSettingsScreen {
    val copyEmailButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(id = R.string.copy_email)) }

    val closeButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(id = R.string.close)) }

    val contactUsTitle: @Composable () -> Unit = { Text(text = stringResource(id = R.string.contact_us)) }

    val contactUsMessage: @Composable () -> Unit = { Text(text = stringResource(id = R.string.contact_us_message, "support@app.example")) }

    val cancelButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(id = R.string.cancel)) }

    val pronunciationMethodTitle: @Composable () -> Unit = { Text(text = stringResource(id = R.string.pronunciation_method)) }
}
