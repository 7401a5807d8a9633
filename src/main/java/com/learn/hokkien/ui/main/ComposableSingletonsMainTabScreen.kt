/*
 * Holds fixed composable lambdas for the session-expired dialog: a title, a message and button
 * labels, each read from string resources. Tapping the reauth button clears the pending
 * re-authentication request through AuthSession, and the button shows the maybe-later label as its
 * content.
 */
package com.learn.hokkien.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.learn.hokkien.R
import com.learn.hokkien.data.cloud.AuthSession

/** Static composable content used by the session-expired dialog. */
internal object ComposableSingletonsMainTabScreen {

    internal val loginText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.session_expired_login))
    }

    /**
     * Also serves as the content of reauthButton, so changing this text changes that button's
     * label.
     */
    internal val maybeLaterText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.maybe_later))
    }

    /** Dismisses the re-authentication prompt. */
    internal val reauthButton: @Composable () -> Unit = {
        TextButton(onClick = AuthSession::consumeReauthRequired, content = maybeLaterText)
    }

    internal val expiredTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.session_expired_title))
    }

    internal val expiredMessage: @Composable () -> Unit = {
        Text(stringResource(R.string.session_expired_message))
    }
}
