/*
 * Holds seven ready-made composable lambdas, each drawing one 18 dp leading icon, either the Email
 * envelope or the Lock padlock, tinted AppColors.textSecondary. As object fields, each lambda is
 * created once and the same instance is reused wherever it is passed, so callers plug them into a
 * `@Composable () -> Unit` slot with no shared state or call order to respect.
 */
package com.learn.hokkien.ui.auth

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.learn.hokkien.ui.theme.AppColors

// Leading icons shared by the text fields of the auth screen
object ComposableSingletonsAuthScreenKt {
    /**
     * Email icon, whose null contentDescription marks it decorative, so accessibility services
     * skip it.
     */
    internal val emailIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Email,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = AppColors.textSecondary
        )
    }

    /**
     * Lock icon with the same size and tint as the Email icon, so the glyphs take the same space.
     */
    internal val lockIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = AppColors.textSecondary
        )
    }

    internal val lockIcon2: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = AppColors.textSecondary
        )
    }

    /**
     * Draws the same envelope as emailIcon.
     */
    internal val emailIcon2: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Email,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = AppColors.textSecondary
        )
    }

    internal val lockIcon3: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = AppColors.textSecondary
        )
    }

    internal val lockIcon4: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = AppColors.textSecondary
        )
    }

    /**
     * This is the last of five identical Lock lambdas, and none refers to another, so changing the
     * icon's size or tint means editing each one.
     */
    internal val lockIcon5: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = AppColors.textSecondary
        )
    }
}
