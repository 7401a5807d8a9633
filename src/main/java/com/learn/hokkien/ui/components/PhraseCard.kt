/*
 * Renders one phrase as a card that starts collapsed and shows the Chinese text with a favorite
 * heart, then opens on tap to show the English, the romanization with slow and normal play
 * buttons, and the bracketed characters. The expanded flag lives in saveable state keyed by the
 * phrase id. Favorites, audio playback, the auto-play setting and rating counters are all read
 * from or sent to the shared manager objects. Playback from any of the three paths is always
 * followed by one registerCardPronunciationPlay call.
 */
package com.learn.hokkien.ui.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.learn.hokkien.R
import com.learn.hokkien.data.AudioManager
import com.learn.hokkien.data.FavoritesManager
import com.learn.hokkien.data.RatingManager
import com.learn.hokkien.data.SettingsManager
import com.learn.hokkien.data.model.Phrase
import com.learn.hokkien.ui.theme.AppColors

/**
 * 短语卡片组件
 *
 * 收起状态：
 * ┌─────────────────────────────────┐
 * │ [中文（左）]              [♡]   │
 * └─────────────────────────────────┘
 *
 * 展开状态：
 * ┌─────────────────────────────────┐
 * │ [中文（左）]              [♥]   │
 * │ English translation              │
 * │ 台罗音标      [🐢] [▶]           │
 * │ (拼音)                           │
 * └─────────────────────────────────┘
 */
@Composable
fun PhraseCard(
    phrase: Phrase,
    modifier: Modifier = Modifier
) {
    // Keyed on phrase.id, so a card reused for a different phrase starts collapsed again, while
    // the same phrase keeps its open state across recreation; the default is collapsed.
    var isExpanded by rememberSaveable(phrase.id) { mutableStateOf(false) }
    // Both checks are needed: if another phrase is the one playing, this card still shows the play
    // icon even while audio is running.
    val isPlaying = AudioManager.currentPlayingId == phrase.id && AudioManager.isPlaying

    // 读取收藏状态
    val isFavorite = FavoritesManager.isFavorite(phrase.id)

    // Because the click modifier comes before padding, the whole card including its 16dp margin
    // toggles it; animateContentSize after padding smooths the height change when the expanded
    // section appears or disappears.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .shadow(elevation = 3.dp, shape = RoundedCornerShape(15.dp))
            .background(AppColors.surface, RoundedCornerShape(15.dp))
            .noRippleClickable {
                // The flag is flipped before the check below, so only an expanding tap can
                // auto-play; collapsing never starts audio.
                isExpanded = !isExpanded
                // 展开且自动播放开关开启时，自动播放当前短语音频
                if (isExpanded && SettingsManager.autoPlayAudio) {
                    // Auto-play uses normal speed, never the slow variant.
                    AudioManager.playAudio(phrase.audioFileName, phrase.id)
                    // Auto-played audio counts toward the rating counter the same as a manual tap.
                    RatingManager.registerCardPronunciationPlay()
                }
            }
            .padding(16.dp)
            // 展开/收起时内容高度平滑过渡
            .animateContentSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // 中文文字（始终可见）+ 收藏按钮
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f takes all width left after the 24dp heart, pinning the heart to the right
            // edge even for short text.
            Text(
                text = phrase.chinese,
                modifier = Modifier.weight(1f),
                color = AppColors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold
            )

            // 收藏按钮
            Icon(
                imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                contentDescription = "收藏",
                modifier = Modifier
                    .size(24.dp)
                    .noRippleClickable {
                        // The heart has its own click handler that only toggles the favorite;
                        // isFavorite is re-read from FavoritesManager on the next composition to
                        // pick the icon and red or gray tint.
                        FavoritesManager.toggleFavorite(phrase.id)
                    },
                tint = if (isFavorite) Color(0xFFE53935) else Color.Gray
            )
        }

        // 展开后的内容
        if (isExpanded) {
            // This block is composed only while expanded, so none of its buttons exist on a
            // collapsed card.
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // 英文
                if (phrase.displayEnglish.isNotEmpty()) {
                    // An empty English string is skipped entirely rather than drawn as a blank
                    // line, so the 8dp spacing doesn't leave a gap.
                    Text(
                        text = phrase.displayEnglish,
                        color = AppColors.textSecondary,
                        fontSize = 15.sp
                    )
                }

                // 台语音标 + 慢速播放按钮（🐢）+ 播放按钮（▶）
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 台语音标
                    Text(
                        text = phrase.hokkienText,
                        modifier = Modifier.weight(1f),
                        color = AppColors.accent,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium
                    )

                    // 慢速播放按钮（🐢），每次点击都触发
                    Text(
                        text = "🐢",
                        modifier = Modifier.noRippleClickable {
                            // Slow playback passes the same phrase id as normal playback.
                            AudioManager.playAudioSlowly(phrase.audioFileName, phrase.id)
                            // Every slow tap counts, including repeated taps on the same phrase.
                            RatingManager.registerCardPronunciationPlay()
                        },
                        fontSize = 22.sp
                    )

                    // 发音播放/暂停按钮
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .background(AppColors.accent, CircleShape)
                            .noRippleClickable {
                                // 每次点击都触发播放
                                AudioManager.playAudio(phrase.audioFileName, phrase.id)
                                // Every tap calls playAudio whatever the current state, and each
                                // one registers a play.
                                RatingManager.registerCardPronunciationPlay()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // Only the image inside the circle depends on isPlaying; the click handler
                        // above stays the same in both states.
                        if (isPlaying) {
                            // The pause image is a drawable drawn with its own colors at 22dp,
                            // unlike the white-tinted 28dp play icon.
                            Image(
                                painter = painterResource(id = R.drawable.ic_pause),
                                contentDescription = "暂停",
                                modifier = Modifier.size(22.dp)
                            )
                        } else {
                            // White tint keeps the play arrow visible on the accent-colored
                            // circle.
                            Icon(
                                imageVector = Icons.Filled.PlayArrow,
                                contentDescription = "播放",
                                modifier = Modifier.size(28.dp),
                                tint = Color.White
                            )
                        }
                    }
                }

                // 汉字注音（用括号包裹）
                Text(
                    text = "(${phrase.hokkien})",
                    color = AppColors.textSecondary,
                    fontSize = 15.sp,
                    fontStyle = FontStyle.Italic
                )
            }
        }
    }
}
