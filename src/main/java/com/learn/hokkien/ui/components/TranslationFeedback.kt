/*
 * Renders the feedback flow for one translation result: an inline bar that asks whether the
 * translation was accurate, a bottom sheet that collects reasons when it was not, and a
 * pill-shaped toast for a short message. None of these pieces decides what happens next. The bar
 * only forwards taps to its three callbacks, and the caller chooses whether to show the sheet. The
 * sheet returns the ticked issues and optional extra text through onSubmit, or ends through onSkip
 * or onDismiss. The sheet's selection and text live in remembered state, so they reset once the
 * caller removes the sheet from composition.
 */
package com.learn.hokkien.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.learn.hokkien.R
import com.learn.hokkien.ui.theme.AppColors
import com.learn.hokkien.ui.theme.adaptiveColor

/** 翻译结果准确性反馈条。 */
@Composable
fun TranslationFeedbackBar(
    onAccurate: () -> Unit,
    onInaccurate: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The shadow is applied before the background with the same 12dp rounded shape, so the shadow
    // and the fill share one outline. Padding comes last, which insets the content inside the
    // filled area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .shadow(2.dp, RoundedCornerShape(12.dp))
            .background(AppColors.surface, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f makes the prompt take all width left over after the two chips and the close
        // icon, and maxLines = 1 clips a long prompt instead of pushing the chips out of the row.
        Text(
            text = stringResource(R.string.translation_feedback_prompt),
            color = AppColors.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            modifier = Modifier.weight(1f),
        )
        // The chips only invoke the caller's callbacks. The bar neither hides itself nor remembers
        // which chip was tapped, so the caller must remove it if it should disappear after an
        // answer.
        FeedbackChip(
            title = stringResource(R.string.translation_feedback_accurate),
            iconRes = R.drawable.ic_thumb_up,
            isPositive = true,
            onClick = onAccurate,
        )
        FeedbackChip(
            title = stringResource(R.string.translation_feedback_inaccurate),
            iconRes = R.drawable.ic_thumb_down,
            isPositive = false,
            onClick = onInaccurate,
        )
        // The close icon calls onDismiss directly, separate from the two judgement chips, so the
        // caller can tell "no answer" apart from an answer.
        Icon(
            Icons.Default.Close,
            contentDescription = "关闭",
            tint = Color(0xFFAAAAAA),
            modifier = Modifier
                .size(20.dp)
                .noRippleClickable(onDismiss),
        )
    }
}

/**
 * Pill-shaped button whose background and tint are both chosen by isPositive. The icon and the
 * label share one tint, so they always match.
 */
@Composable
private fun FeedbackChip(title: String, iconRes: Int, isPositive: Boolean, onClick: () -> Unit) {
    // The background goes through adaptiveChipColor, so each variant has a light-theme and a
    // dark-theme value. The tint on the next line is the same in both themes.
    val chipColor = if (isPositive) adaptiveChipColor(0xFFE8F5E9, 0xFF1E3A2A)
    else adaptiveChipColor(0xFFF7F8FA, 0xFF2C2C2E)
    val tint = if (isPositive) Color(0xFF156743) else Color(0xFF8E9295)
    // noRippleClickable sits before padding, so the tappable area includes the padded space around
    // the icon and label.
    Row(
        modifier = Modifier
            .background(chipColor, CircleShape)
            .noRippleClickable(onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null because the text label next to the icon already carries the
        // meaning.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            colorFilter = ColorFilter.tint(tint),
            modifier = Modifier.size(14.dp),
        )
        Text(title, color = tint, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Chip background picked by light/dark theme. */
@Composable
private fun adaptiveChipColor(light: Long, dark: Long): Color = adaptiveColor(light, dark)

/** 「觉得不准」原因收集 sheet —— 多选 + 「其它」补充。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TranslationFeedbackSheet(
    onSubmit: (List<TranslationFeedbackIssue>, String) -> Unit,
    onSkip: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The selection is an immutable Set that is replaced on every toggle. Assigning a new set is
    // what triggers recomposition, and set semantics keep an issue from appearing twice.
    var selected by remember { mutableStateOf(setOf<TranslationFeedbackIssue>()) }
    // otherText is always passed to onSubmit. It is cleared whenever OTHER is deselected, so text
    // typed for OTHER cannot be submitted after OTHER is turned off.
    var otherText by remember { mutableStateOf("") }
    // This is recomputed on each recomposition from selected. Submitting needs at least one ticked
    // issue, and typed text alone never enables it.
    val canSubmit = selected.isNotEmpty()

    // ModalBottomSheet calls onDismissRequest when the user swipes the sheet down or taps outside
    // it. That route is kept separate from the explicit skip button.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = AppColors.pageBackground) {
        // verticalScroll lets the issue list, the text field and the buttons scroll when they
        // exceed the sheet's height. Because the padding follows the scroll modifier, it lies
        // inside the scrolled content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = stringResource(R.string.translation_issue_title),
                color = AppColors.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // There is one row per enum entry, in declaration order, so a new
                // TranslationFeedbackIssue entry with a titleRes gets a row here automatically.
                TranslationFeedbackIssue.entries.forEach { issue ->
                    val isSelected = selected.contains(issue)
                    // The whole row is the tap target, not just the checkbox square.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .shadow(1.dp, RoundedCornerShape(12.dp))
                            .background(AppColors.surface, RoundedCornerShape(12.dp))
                            .noRippleClickable {
                                // isSelected is captured from the current composition, and the new
                                // set causes a recomposition with a fresh value. For example, with
                                // {A} selected, tapping A gives {} and tapping OTHER gives {A,
                                // OTHER}.
                                selected = if (isSelected) {
                                    // Deselecting OTHER also empties otherText, so reselecting it
                                    // shows an empty field with the placeholder.
                                    if (issue == TranslationFeedbackIssue.OTHER) otherText = ""
                                    selected - issue
                                } else selected + issue
                            }
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // This is a hand-drawn checkbox. When selected, it is filled with accent
                        // and shows a white check. When unselected, a translucent tertiaryText
                        // square is layered over the transparent fill.
                        Box(
                            modifier = Modifier
                                .size(20.dp)
                                .background(
                                    if (isSelected) AppColors.accent else Color.Transparent,
                                    RoundedCornerShape(4.dp),
                                )
                                .then(
                                    if (!isSelected) Modifier.background(
                                        AppColors.tertiaryText.copy(alpha = 0.3f),
                                        RoundedCornerShape(4.dp),
                                    ) else Modifier
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            if (isSelected) {
                                Icon(
                                    Icons.Default.Check,
                                    contentDescription = null,
                                    tint = Color.White,
                                    modifier = Modifier.size(14.dp),
                                )
                            }
                        }
                        Text(stringResource(issue.titleRes), color = AppColors.textPrimary, fontSize = 15.sp)
                    }
                }
            }
            // The free-text area exists only while OTHER is in the selection.
            if (selected.contains(TranslationFeedbackIssue.OTHER)) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AppColors.fieldBackground, RoundedCornerShape(10.dp))
                            .padding(12.dp)
                            .heightIn(min = 72.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // BasicTextField has no placeholder of its own, so this hint is drawn in
                        // the same Box behind the field and shown only while the text is empty.
                        if (otherText.isEmpty()) {
                            Text(
                                stringResource(R.string.translation_issue_other_placeholder),
                                color = AppColors.tertiaryText,
                                fontSize = 15.sp,
                            )
                        }
                        // onValueChange truncates input to 200 characters. Pasting 250 characters
                        // keeps the first 200, and the counter then reads 200/200.
                        BasicTextField(
                            value = otherText,
                            onValueChange = { otherText = it.take(200) },
                            textStyle = TextStyle(color = AppColors.textPrimary, fontSize = 15.sp),
                            cursorBrush = SolidColor(AppColors.green),
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    // The counter reads otherText.length, which the truncation above keeps at 200
                    // or fewer.
                    Text(
                        text = "${otherText.length}/200",
                        color = AppColors.textSecondary,
                        fontSize = 12.sp,
                        modifier = Modifier.align(Alignment.End),
                    )
                }
            }
            // The disabled state is a gradient of two identical grey colours. This lets both
            // states be passed as a Brush to the same background call.
            val submitBg = if (canSubmit)
                Brush.horizontalGradient(listOf(AppColors.accent, AppColors.accent.copy(alpha = 0.85f)))
            else
                Brush.horizontalGradient(
                    listOf(Color.Gray.copy(alpha = 0.4f), Color.Gray.copy(alpha = 0.4f)),
                )
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The tap always registers but calls onSubmit only when canSubmit is true. The set
                // becomes a list in insertion order, and the text is trimmed: "  abc " becomes
                // "abc", and whitespace-only input becomes empty.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(submitBg, CircleShape)
                        .noRippleClickable { if (canSubmit) onSubmit(selected.toList(), otherText.trim()) }
                        .padding(vertical = 14.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        stringResource(R.string.translation_feedback_submit),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // Skip only calls onSkip. The sheet does not close itself, so the caller must stop
                // showing it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .noRippleClickable(onSkip)
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        stringResource(R.string.translation_feedback_skip),
                        color = AppColors.textSecondary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
            // This adds extra space below the skip button, on top of the column's 24dp bottom
            // padding.
            Spacer(Modifier.size(8.dp))
        }
    }
}

/**
 * The toast is purely visual and has no timer or dismissal of its own, so the caller controls when
 * it appears and disappears.
 */
@Composable
fun TranslationFeedbackToast(message: String, modifier: Modifier = Modifier) {
    // The shadow is applied before the background with the same CircleShape, so the shadow follows
    // the pill outline.
    Box(
        modifier = modifier
            .shadow(8.dp, CircleShape)
            .background(Color(0xE0262626), CircleShape)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(message, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}
