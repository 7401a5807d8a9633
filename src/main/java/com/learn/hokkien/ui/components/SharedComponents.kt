/*
 * Small building blocks shared by many screens: a click modifier without ripple, the detail-page
 * top bar, the pill-shaped search field, section headers and the two background brushes. All
 * colours come from AppColors, so they follow the light or dark theme of the moment.
 */
package com.learn.hokkien.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.learn.hokkien.ui.theme.AppColors

/** A click with neither ripple nor press indication. */
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, onClick = onClick)

/** Page background: the app's green-white-yellow vertical gradient. */
@Composable
fun appBackgroundGradient(): Brush =
    Brush.verticalGradient(listOf(AppColors.gradientStart, AppColors.gradientMiddle, AppColors.gradientEnd))

/** Lighter page background: a faint green tint that fades into the page colour. */
@Composable
fun appLightBackgroundGradient(): Brush =
    Brush.verticalGradient(listOf(AppColors.greenTint, AppColors.pageBackground, AppColors.pageBackground))

/** Top bar of a sub-screen: the shared back arrow on the left and the title centred. */
@Composable
fun DetailTopBar(title: String, onBack: () -> Unit) {
    Box(Modifier.fillMaxWidth().statusBarsPadding().height(48.dp)) {
        IconButton(
            onClick = onBack,
            modifier = Modifier.align(Alignment.CenterStart),
            content = ComposableSingletonsSharedComponentsKt.backIcon
        )
        Text(
            title,
            color = AppColors.textPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.align(Alignment.Center).padding(horizontal = 56.dp)
        )
    }
}

/**
 * Pill-shaped single-line search field. The keyboard's search action calls onSearch; with
 * premiumUser false the field is read-only and takes no text.
 */
@Composable
fun CapsuleSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    containerColor: Color = AppColors.fieldBackground,
    premiumUser: Boolean = true,
    onSearch: () -> Unit = {},
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.height(44.dp),
        readOnly = !premiumUser,
        singleLine = true,
        textStyle = TextStyle(color = AppColors.textPrimary, fontSize = 15.sp),
        cursorBrush = SolidColor(AppColors.accent),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
        decorationBox = { innerTextField ->
            Row(
                Modifier.fillMaxSize().background(containerColor, CircleShape).padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.Search, null, Modifier.size(18.dp), AppColors.textSecondary)
                Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    // The hint sits under the inner field, so the cursor draws on top of it.
                    if (value.isEmpty()) {
                        Text(placeholder, color = AppColors.textSecondary, fontSize = 15.sp, maxLines = 1)
                    }
                    innerTextField()
                }
            }
        }
    )
}

/** Bold section title; a non-empty highlightWord is drawn before it in highlightColor. */
@Composable
fun SectionHeader(title: String, highlightWord: String = "", highlightColor: Color = AppColors.green) {
    Text(
        buildAnnotatedString {
            if (highlightWord.isNotEmpty()) withStyle(SpanStyle(color = highlightColor)) { append(highlightWord) }
            append(title)
        },
        color = AppColors.textPrimary,
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold
    )
}
