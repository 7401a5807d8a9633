/*
 * Renders a legal notice in which the terms and privacy labels inside the message are drawn in the
 * link color and open the matching document when tapped. The styled text is built by walking the
 * message from left to right, so it holds exactly the message's characters in order. Because of
 * that, tap offsets from ClickableText can be compared directly with indices in the raw message.
 */
package com.learn.hokkien.ui.legal

import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.learn.hokkien.ui.theme.AppColors

@Composable
fun ClickableLegalText(
    message: String,
    termsLabel: String,
    privacyLabel: String,
    modifier: Modifier = Modifier,
    baseColor: Color = Color(0xFF9CA3AF),
    linkColor: Color = AppColors.accent,
    fontSize: TextUnit = 12.sp,
    lineHeight: TextUnit = 18.sp
) {
    // Read here during composition, because the click handler runs later, outside composition, and
    // cannot read LocalContext itself.
    val context = LocalContext.current
    val annotated = buildAnnotatedString {
        var cursor = 0
        val labels = listOf(termsLabel, privacyLabel)
        // For "Read Terms and Privacy", the loop starts with the cursor at 0 and finds Terms at 5.
        // It appends "Read " plain and "Terms" as a link, then moves the cursor to 10. Next it
        // finds Privacy at 15, appends " and " and "Privacy", and the cursor reaches 22, which
        // ends the loop.
        while (cursor < message.length) {
            // Earliest remaining occurrence of either label
            val next = labels
                .map { it to message.indexOf(it, cursor) }
                .filter { it.second >= 0 }
                .minByOrNull { it.second }
            // When neither label is left, the rest of the message is appended with the base style.
            // An empty message appends nothing.
            if (next == null) {
                withStyle(SpanStyle(color = baseColor, fontSize = fontSize)) {
                    append(message.substring(cursor))
                }
                break
            }
            val (label, start) = next
            withStyle(SpanStyle(color = baseColor, fontSize = fontSize)) {
                append(message.substring(cursor, start))
            }
            withStyle(
                SpanStyle(
                    color = linkColor,
                    fontSize = fontSize,
                    fontWeight = FontWeight.Medium
                )
            ) {
                append(label)
            }
            cursor = start + label.length
        }
    }

    val labels = listOf(termsLabel, privacyLabel)
    ClickableText(
        text = annotated,
        modifier = modifier,
        style = TextStyle(lineHeight = lineHeight),
        onClick = { offset ->
            labels.forEach { label ->
                val start = message.lastIndexOf(label, offset)
                // A tap hits a label when its offset falls inside the occurrence of that label
                // that starts at or before it. The first label in the list that matches handles
                // the tap.
                if (start in 0..offset && offset < start + label.length) {
                    when (label) {
                        termsLabel -> LegalDocumentOpener.open(context, LegalDocument.Terms)
                        privacyLabel -> LegalDocumentOpener.open(context, LegalDocument.Privacy)
                    }
                    return@ClickableText
                }
            }
        }
    )
}
