/*
 * Builds the live Hokkien-to-Chinese speech translation page in Compose. It reads all recording,
 * playback, translation and feedback state from TranslationViewModel and sends user actions back
 * to it. The main path starts with a press on the microphone button: a subscription check, then
 * beginRecording, which may detour through the RECORD_AUDIO permission launcher. Releasing the
 * press stops recording and starts translation, and ResultCard shows the result. Local saveable
 * flags drive the thanks toast, the feedback sheet and the contact dialog; the sheet and dialog
 * chain in that order after an inaccurate rating is submitted.
 */
package com.learn.hokkien.ui.translation

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.learn.hokkien.R
import com.learn.hokkien.data.SubscriptionManager
import com.learn.hokkien.ui.components.HomeTopGradient
import com.learn.hokkien.ui.components.TranslationFeedbackBar
import com.learn.hokkien.ui.components.TranslationFeedbackSheet
import com.learn.hokkien.ui.components.TranslationFeedbackToast
import com.learn.hokkien.ui.components.noRippleClickable
import com.learn.hokkien.ui.main.AppNavigator
import com.learn.hokkien.ui.theme.AppColors
import kotlinx.coroutines.delay

/**
 * 实时录音+语音转译页：
 * - 顶部渐变 + 大标题
 * - 语言指示器：闽南语 [→] 中文
 * - 录音卡：有录音时可播放/暂停；录音中显示波形动画 + 「正在听」提示；无录音显示占位文字
 * - 结果卡：有译文显示译文并可复制；无译文显示灰色占位；翻译中显示加载遮罩
 * - 反馈条：准确 / 不准确（打开反馈面板）/ 关闭
 * - 麦克风区：说明文字 + 渐变圆按钮（录音时缩放脉动），长按录音、松手停止并翻译
 */
@Composable
fun TranslationScreen(
    navigator: AppNavigator,
    viewModel: TranslationViewModel = viewModel()
) {
    // The context is read once per composition and shared by the permission callback, the toasts,
    // the clipboard helper and beginRecording.
    val context = LocalContext.current
    // These three flags use rememberSaveable, so an open sheet, toast or dialog survives
    // configuration changes such as rotation. They are screen-only state, kept apart from the view
    // model's fields.
    var showFeedbackSheet by rememberSaveable { mutableStateOf(false) }
    var showThanksToast by rememberSaveable { mutableStateOf(false) }
    var showContactDialog by rememberSaveable { mutableStateOf(false) }
    // Whether the microphone button is held now, so a late permission grant knows whether a
    // release is still to come.
    var micHeld by remember { mutableStateOf(false) }

    // 麦克风权限申请，授予后直接开始录音
    val micLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            // Runs only after the system permission dialog returns. A grant starts recording at
            // once through the same view model call that beginRecording uses, but only while the
            // press that asked is still held, so its release stops and translates it. Otherwise
            // the next press records.
            if (micHeld && viewModel.startRecording(context) == TranslationViewModel.StartRecordingResult.Failed) {
                Toast.makeText(context, "语音识别失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        } else {
            // A denial only informs the user and nothing is retried here. The next press runs
            // beginRecording again, which asks again if permission is still missing.
            Toast.makeText(context, "需要麦克风权限才能录音翻译", Toast.LENGTH_SHORT).show()
        }
    }

    // Keyed on the error value, so the effect restarts each time a new message is posted. The
    // message is shown once as a toast and then consumed.
    LaunchedEffect(viewModel.errorMessage) {
        viewModel.errorMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            // Consuming the error changes the key to null. That restarts the effect once more, but
            // the let block then has nothing to do.
            viewModel.consumeError()
        }
    }
    // Auto-hides the thanks toast: once the flag turns true it stays visible for 1500 ms and is
    // then reset. If the key changes during the wait, the pending delay is cancelled with the old
    // effect.
    LaunchedEffect(showThanksToast) {
        if (showThanksToast) {
            delay(1500)
            showThanksToast = false
        }
    }

    // The gradient is declared first in this Box, so it is drawn behind the scrolling column and
    // covers the top 278 dp of the page.
    Box(modifier = Modifier.fillMaxSize().background(AppColors.pageBackground)) {
        HomeTopGradient(modifier = Modifier.fillMaxWidth().height(278.dp))
        // statusBarsPadding comes after verticalScroll, so the inset is part of the scrolled
        // content and the title starts below the status bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            Text(
                stringResource(R.string.translation_title),
                modifier = Modifier.padding(top = 8.dp),
                color = AppColors.textPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )

            LanguageIndicator()
            // The card gets plain flags and a callback rather than the view model. It only redraws
            // from the values passed here.
            AudioPlaybackCard(
                isRecording = viewModel.isRecording,
                hasRecording = viewModel.hasRecording,
                isPlaying = viewModel.isPlayingRecording,
                onTogglePlay = { viewModel.togglePlayback() }
            )
            // With no translation yet, the placeholder string is shown in its place. ResultCard
            // still gets isEmpty from the raw text so it can grey the placeholder out.
            val resultText = viewModel.translatedText
                .ifEmpty { stringResource(R.string.translation_result_placeholder) }
            // showCopy is tied to a non-empty translation, so the placeholder can never be copied.
            // onCopy reads translatedText at click time, not resultText.
            ResultCard(
                title = stringResource(R.string.translation_result),
                content = resultText,
                isEmpty = viewModel.translatedText.isEmpty(),
                isLoading = viewModel.isTranslating,
                showCopy = viewModel.translatedText.isNotEmpty(),
                onCopy = {
                    copyToClipboard(context, viewModel.translatedText)
                    Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show()
                }
            )

            // The view model decides when the feedback bar appears. An accurate rating also shows
            // the local thanks toast, and an inaccurate one opens the feedback sheet.
            if (viewModel.showFeedbackBar) {
                TranslationFeedbackBar(
                    onAccurate = {
                        viewModel.onAccurateFeedback()
                        showThanksToast = true
                    },
                    onInaccurate = {
                        viewModel.onInaccurateFeedback()
                        showFeedbackSheet = true
                    },
                    onDismiss = { viewModel.dismissFeedbackBar() }
                )
            }

            // onPressStart fires on touch down and onPressEnd on release or cancel. A non-premium
            // user is sent to the subscription page instead of recording. The end handler only
            // stops and translates when a recording is actually running.
            MicrophoneSection(
                isRecording = viewModel.isRecording,
                onPressStart = {
                    micHeld = true
                    if (!SubscriptionManager.isPremiumUser()) {
                        navigator.openSubscription()
                    } else {
                        // Permission handling and start failures are dealt with inside
                        // beginRecording.
                        beginRecording(viewModel, context, micLauncher)
                    }
                },
                onPressEnd = {
                    micHeld = false
                    if (viewModel.isRecording) viewModel.stopRecordingAndTranslate()
                }
            )

            // Adds 110 dp at the end of the scroll content so the microphone section can be
            // scrolled up from the bottom edge, where the thanks toast is drawn 120 dp up.
            Spacer(Modifier.height(110.dp))
        }

        // Declared after the column in the same Box, so the toast floats above the scrolling
        // content, anchored at bottom centre.
        if (showThanksToast) {
            TranslationFeedbackToast(
                message = stringResource(R.string.translation_feedback_thanks),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 120.dp)
            )
        }
    }

    // Submitting the sheet ignores both submitted values here and hands over to the contact
    // dialog. Dismissing the sheet or skipping only closes it.
    if (showFeedbackSheet) {
        TranslationFeedbackSheet(
            onSubmit = { _, _ ->
                showFeedbackSheet = false
                showContactDialog = true
            },
            onDismiss = { showFeedbackSheet = false },
            onSkip = { showFeedbackSheet = false }
        )
    }

    // The confirm button copies the address shown in the dialog text, closes the dialog and
    // confirms with a toast. Cancel or a tap outside only closes it.
    if (showContactDialog) {
        AlertDialog(
            onDismissRequest = { showContactDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    copyToClipboard(context, "support@app.example")
                    showContactDialog = false
                    Toast.makeText(context, context.getString(R.string.copy_success_message), Toast.LENGTH_SHORT).show()
                }) { Text("复制邮箱") }
            },
            dismissButton = {
                TextButton(onClick = { showContactDialog = false }) { Text("取消") }
            },
            title = { Text("联系我们") },
            text = { Text("support@app.example") }
        )
    }
}

/** 语言指示：闽南语 [→] 中文 */
@Composable
private fun LanguageIndicator() {
    // Both chips take weight 1f, so they split the leftover width equally. That leftover is what
    // remains after the fixed 40 dp arrow circle and its 8 dp side padding.
    Row(verticalAlignment = Alignment.CenterVertically) {
        LanguageChip(stringResource(R.string.hokkien), modifier = Modifier.weight(1f))
        Box(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .size(40.dp)
                .background(AppColors.accent.copy(alpha = 0.1f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // AutoMirrored：RTL 布局下自动镜像
            Icon(
                Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = AppColors.accent
            )
        }
        LanguageChip(stringResource(R.string.chinese), modifier = Modifier.weight(1f))
    }
}

/**
 * A centred label inside a rounded, shadowed surface box.
 */
@Composable
private fun LanguageChip(text: String, modifier: Modifier = Modifier) {
    // The same shape is passed to both shadow and background, so the shadow follows the 12 dp
    // rounded corners.
    val shape = RoundedCornerShape(12.dp)
    // The caller's modifier, which carries the row weight, comes first. The padding is applied
    // last, so it lies inside the chip background and gives 12 dp above and below the label.
    Box(
        modifier = modifier
            .shadow(elevation = 2.dp, shape = shape)
            .background(AppColors.surface, shape)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text,
            color = AppColors.textPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/** 录音卡：图标 + 标题 + 播放/暂停 + 分隔线 + 波形区（100dp） */
@Composable
private fun AudioPlaybackCard(
    isRecording: Boolean,
    hasRecording: Boolean,
    isPlaying: Boolean,
    onTogglePlay: () -> Unit
) {
    // The card uses the same shape for shadow and background so the 16 dp corners match. Its
    // height comes from the header row plus the fixed 100 dp waveform area.
    val shape = RoundedCornerShape(16.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(3.dp, shape)
            .background(AppColors.surface, shape)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(top = 16.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Image(
                painter = painterResource(R.drawable.ic_waveform),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
            Text(
                stringResource(R.string.hokkien_audio),
                modifier = Modifier.weight(1f),
                color = AppColors.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
            // The play/pause button exists only once a recording is available. Its icon follows
            // isPlaying, and a tap calls onTogglePlay without a ripple.
            if (hasRecording) {
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .background(AppColors.accent.copy(alpha = 0.1f), CircleShape)
                        .noRippleClickable(onTogglePlay),
                    contentAlignment = Alignment.Center
                ) {
                    if (isPlaying) {
                        // The two states use different sources: pause is a drawable tinted to the
                        // accent colour at 20 dp, and play is the Material PlayArrow icon at 26
                        // dp.
                        Image(
                            painter = painterResource(R.drawable.ic_pause),
                            contentDescription = "暂停",
                            modifier = Modifier.size(20.dp),
                            colorFilter = ColorFilter.tint(AppColors.accent)
                        )
                    } else {
                        Icon(
                            Icons.Default.PlayArrow,
                            contentDescription = "播放",
                            modifier = Modifier.size(26.dp),
                            tint = AppColors.accent
                        )
                    }
                }
            }
        }
        // The divider is inset 16 dp on both sides, matching the header padding, so it does not
        // touch the card edges.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = AppColors.divider
        )
        // 波形区
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // The order of checks matters. isRecording comes first, so the live waveform wins even
            // when an earlier recording exists. Next, a missing recording shows the placeholder. A
            // finished recording shows a waveform that animates only while it plays.
            when {
                isRecording -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // 录音中波形始终动画
                    RecordingWaveform(animated = true)
                    Text(
                        stringResource(R.string.listening_hokkien),
                        color = AppColors.textSecondary,
                        fontSize = 14.sp
                    )
                }
                !hasRecording -> Text(
                    stringResource(R.string.recording_placeholder),
                    color = AppColors.textSecondary,
                    fontSize = 16.sp
                )
                else -> RecordingWaveform(animated = isPlaying)
            }
        }
    }
}

/** 录音波形：15 条固定高度的竖条，animated 时整体透明度在 0.4↔0.9 间往返 */
@Composable
private fun RecordingWaveform(animated: Boolean) {
    // Fixed bar heights in dp. The tallest is 25, equal to the row height, so every bar fits. Only
    // the opacity ever changes, never the heights.
    val heights = listOf(7, 15, 10, 8, 20, 15, 13, 25, 15, 18, 10, 15, 8, 12, 10)
    // Both branches produce a State<Float>, so fade can be delegated either way. When not
    // animated, the bars stay at the lowest opacity, 0.4.
    val fade by if (animated) {
        // A 500 ms tween with Reverse repeat gives a one-second cycle of 0.4 → 0.9 → 0.4.
        rememberInfiniteTransition(label = "wave").animateFloat(
            initialValue = 0.4f,
            targetValue = 0.9f,
            animationSpec = infiniteRepeatable(
                animation = tween(500),
                repeatMode = RepeatMode.Reverse
            ),
            label = "waveAlpha"
        )
    } else {
        remember { mutableFloatStateOf(0.4f) }
    }
    // Bars are 3 dp wide with 3 dp gaps, so 15 bars take 15×3 + 14×3 = 87 dp. They are centred
    // vertically in the 25 dp row.
    Row(
        modifier = Modifier.height(25.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        heights.forEach { h ->
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(h.dp)
                    .background(AppColors.accent.copy(alpha = fade), RoundedCornerShape(2.dp))
            )
        }
    }
}

/** 结果卡：图标 + 标题 + 复制 + 分隔线 + 内容区（100dp，左上对齐） */
@Composable
private fun ResultCard(
    title: String,
    content: String,
    isEmpty: Boolean,
    isLoading: Boolean,
    showCopy: Boolean,
    onCopy: () -> Unit
) {
    // The same rounded shape is used for shadow and background, as in AudioPlaybackCard, so the
    // two cards look alike.
    val shape = RoundedCornerShape(16.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(3.dp, shape)
            .background(AppColors.surface, shape)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(top = 16.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Image(
                painter = painterResource(R.drawable.ic_chat_bubble),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
            Text(
                title,
                modifier = Modifier.weight(1f),
                color = AppColors.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
            // The copy icon appears only when the caller allows it, which here means a real
            // translation exists. It uses noRippleClickable like the play button.
            if (showCopy) {
                Image(
                    painter = painterResource(R.drawable.ic_copy),
                    contentDescription = "复制",
                    modifier = Modifier.size(20.dp).noRippleClickable(onCopy)
                )
            }
        }
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = AppColors.divider
        )
        // A fixed 100 dp height keeps the card the same size across the placeholder, result and
        // loading states.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The text stays composed while loading, faded to 25 % opacity. The previous result or
            // the placeholder stays faintly visible under the spinner. Empty content uses the
            // secondary colour so the placeholder reads as a hint.
            Text(
                text = content,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .alpha(if (isLoading) 0.25f else 1f), // 翻译中淡化内容
                color = if (isEmpty) AppColors.textSecondary else AppColors.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            // The spinner and its label are declared after the text in the same Box, so they are
            // drawn centred over the faded content.
            if (isLoading) {
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        color = AppColors.accent
                    )
                    Text(
                        stringResource(R.string.translating),
                        color = AppColors.textSecondary,
                        fontSize = 15.sp
                    )
                }
            }
        }
    }
}

/** 麦克风区：渐变圆角背景 + 说明 + 渐变录音按钮 */
@Composable
private fun MicrophoneSection(
    isRecording: Boolean,
    onPressStart: () -> Unit,
    onPressEnd: () -> Unit
) {
    // The background is a top-to-bottom gradient between two theme colours at 10 % and 20 %
    // opacity, with 20 dp rounded corners. The 30 dp vertical padding sits inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(
                        AppColors.gradientMiddle.copy(alpha = 0.1f),
                        AppColors.gradientEnd.copy(alpha = 0.2f)
                    )
                ),
                RoundedCornerShape(20.dp)
            )
            .padding(vertical = 30.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            stringResource(R.string.press_hold_to_translate),
            color = AppColors.textPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.Medium
        )
        // The 20 dp side padding and centre alignment keep longer hint text wrapped neatly inside
        // the gradient panel.
        Text(
            stringResource(R.string.auto_detect_accent),
            modifier = Modifier.padding(horizontal = 20.dp),
            color = AppColors.textSecondary,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )

        // 录音时按钮在 1↔1.15 之间缩放脉动
        val pulse by if (isRecording) {
            // The transition exists only while recording. A 500 ms tween with Reverse repeat gives
            // a one-second cycle of 1 → 1.15 → 1.
            rememberInfiniteTransition(label = "mic").animateFloat(
                initialValue = 1f,
                targetValue = 1.15f,
                animationSpec = infiniteRepeatable(
                    animation = tween(500),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "micScale"
            )
        } else {
            // When idle, a remembered constant of 1f keeps the button at normal size. Leaving the
            // recording state drops the transition, so the scale returns straight to 1.
            remember { mutableFloatStateOf(1f) }
        }
        // scale comes before background, so the gradient circle grows with the pulse and looks up
        // to 115 dp wide. The layout size stays 100 dp, so nothing around it moves.
        Box(
            modifier = Modifier
                .size(100.dp)
                .scale(pulse)
                .background(
                    Brush.horizontalGradient(listOf(Color(0xFFCCFFCC), Color(0xFF65FDE1))),
                    CircleShape
                )
                // 长按：按下开始录音，松手或取消后停止并翻译
                .pointerInput(Unit) {
                    // onPress handles the whole press through awaitMicrophonePress: onPressStart
                    // at touch down, onPressEnd when the finger lifts, the gesture is cancelled or
                    // its coroutine is cancelled, as when the activity is recreated mid-press.
                    detectTapGestures(
                        onPress = { offset -> awaitMicrophonePress(onPressStart, onPressEnd, offset) }
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(R.drawable.ic_mic),
                contentDescription = "录音",
                modifier = Modifier.size(36.dp)
            )
        }
    }
}

/**
 * Stores the text as a plain-text clip labelled translation. It is used both for the translated
 * result and for the support address.
 */
private fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("translation", text))
}

/** 开始录音：未授权时申请麦克风权限，失败时提示 */
private fun beginRecording(
    viewModel: TranslationViewModel,
    context: Context,
    micLauncher: ManagedActivityResultLauncher<String, Boolean>
) {
    // startRecording reports one of three outcomes. NeedPermission hands off to the launcher,
    // whose callback in TranslationScreen calls startRecording again after a grant while the
    // press is still held. Failed only shows a toast.
    when (viewModel.startRecording(context)) {
        TranslationViewModel.StartRecordingResult.NeedPermission ->
            micLauncher.launch(Manifest.permission.RECORD_AUDIO)
        TranslationViewModel.StartRecordingResult.Failed ->
            Toast.makeText(context, "语音识别失败，请稍后重试", Toast.LENGTH_SHORT).show()
        // On success nothing more is needed here: the screen redraws from the view model's
        // recording state.
        TranslationViewModel.StartRecordingResult.Success -> Unit
    }
}
