/*
 * Brackets one press gesture between a start callback and an end callback.
 */
package com.learn.hokkien.ui.translation

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.awaitMicrophonePress(
    onPressStart: () -> Unit,
    onPressEnd: () -> Unit,
    offset: Offset
) {
    onPressStart()
    // onPressEnd runs once this returns, whether the press was released or cancelled, and also
    // when the gesture coroutine itself is cancelled.
    try {
        tryAwaitRelease()
    } finally {
        onPressEnd()
    }
}
