/*
 * Builds the home tab as one scrolling column over a fixed top gradient, holding a header, two
 * featured word-category cards, a tabbed category grid and three recommended dialogue courses.
 * Every tap that opens content goes through openCategory. It sends VIP-only categories to the
 * subscription screen for non-premium users and otherwise pushes a word or dialogue detail screen
 * on the AppNavigator. Category data is read from DataManager during composition. The only local
 * state is the selected tab in CategorySection. The grid leaves out the featured ids because the
 * top cards and the course cards already show those categories.
 */
package com.learn.hokkien.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.learn.hokkien.R
import com.learn.hokkien.data.DataManager
import com.learn.hokkien.data.SubscriptionManager
import com.learn.hokkien.data.model.Category
import com.learn.hokkien.ui.components.HomeTopGradient
import com.learn.hokkien.ui.components.noRippleClickable
import com.learn.hokkien.ui.main.AppNavigator
import com.learn.hokkien.ui.main.SubScreen
import com.learn.hokkien.ui.theme.AppColors
import com.learn.hokkien.ui.theme.adaptiveColor

// Categories already shown elsewhere on the home screen; left out of the category grid
private val homeFeaturedWordCategoryIds = setOf("word_c1", "word_c6")
/**
 * These must match the ids passed to DataManager.category in RecommendedCoursesSection; otherwise
 * a course either appears twice or is hidden from the grid without being shown anywhere else.
 */
private val homeFeaturedDialogueCategoryIds = setOf("c6", "c10", "c13")

@Composable
fun HomeScreen(navigator: AppNavigator) {
    Box(Modifier.fillMaxSize()) {
        // The gradient is a sibling of the scrolling column rather than part of it, so it stays
        // put while the content scrolls over it.
        HomeTopGradient(Modifier.fillMaxWidth().height(278.dp))
        // statusBarsPadding comes after verticalScroll in the chain, so the status-bar inset is
        // part of the scrolled content and scrolls away with it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(horizontal = 16.dp),
        ) {
            HeaderSection(navigator)
            TopCardsSection(navigator, modifier = Modifier.padding(top = 16.dp))
            CategorySection(navigator, modifier = Modifier.padding(top = 24.dp))
            RecommendedCoursesSection(navigator, modifier = Modifier.padding(top = 28.dp))
            // Leaves 120dp of empty scroll room below the last course card.
            Spacer(Modifier.height(120.dp))
        }
    }
}

@Composable
private fun HeaderSection(navigator: AppNavigator) {
    Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = stringResource(R.string.home_daily_practice),
            color = AppColors.textPrimary,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.weight(1f))
        // The VIP badge appears only for non-premium users, and tapping it opens the subscription
        // screen.
        if (!SubscriptionManager.isPremiumUser()) {
            Image(
                painter = painterResource(R.drawable.vip_icon),
                contentDescription = "VIP",
                modifier = Modifier
                    .height(36.dp)
                    .noRippleClickable { navigator.openSubscription() },
                contentScale = ContentScale.Fit,
            )
        }
    }
}

@Composable
private fun TopCardsSection(navigator: AppNavigator, modifier: Modifier = Modifier) {
    // Both lookups are nullable. When one returns null, its card falls back to a string-resource
    // title and its click does nothing.
    val dailyCategory = DataManager.wordCategory("word_c1")
    val minnanCategory = DataManager.wordCategory("word_c6")
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        TopFeatureCard(
            title = dailyCategory?.name ?: stringResource(R.string.daily_vocabulary),
            subtitle = stringResource(R.string.top_card_subtitle_1),
            imageRes = R.drawable.top1,
            onClick = { dailyCategory?.let { openCategory(navigator, it, isWordCategory = true) } },
            modifier = Modifier.weight(1f),
        )
        TopFeatureCard(
            title = minnanCategory?.name ?: stringResource(R.string.minnan_culture),
            subtitle = stringResource(R.string.top_card_subtitle_2),
            imageRes = R.drawable.top2,
            onClick = { minnanCategory?.let { openCategory(navigator, it, isWordCategory = true) } },
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun TopFeatureCard(
    title: String,
    subtitle: String,
    imageRes: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The shape is remembered so the same instance serves both the shadow and the background
    // across recompositions.
    val shape = remember { TopCardShape(20.dp, 50.dp) }
    Box(
        modifier = modifier
            .height(120.dp)
            .shadow(4.dp, shape)
            .background(AppColors.surface, shape)
            .noRippleClickable(onClick)
    ) {
        Column(
            Modifier
                .padding(start = 16.dp, end = 66.dp, top = 20.dp)
                .fillMaxWidth()
        ) {
            Text(
                text = title,
                color = AppColors.textPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = subtitle,
                modifier = Modifier.padding(top = 6.dp),
                color = AppColors.textSecondary,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Image(
            painter = painterResource(imageRes),
            contentDescription = title,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .size(88.dp)
                .offset(x = 2.dp, y = (-2).dp),
            contentScale = ContentScale.Fit,
        )
    }
}

@Composable
private fun CategorySection(navigator: AppNavigator, modifier: Modifier = Modifier) {
    // Tab index 0 is vocabulary and 1 is dialogue. rememberSaveable keeps the choice across
    // configuration changes.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    // The outer column is clipped to this shape, so the muted tab strip and the white grid below
    // it share the rounded outline.
    val sectionShape = RoundedCornerShape(20.dp)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .shadow(4.dp, sectionShape)
            .clip(sectionShape),
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(52.dp)
                .background(
                    AppColors.mutedBackground,
                    RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
                ),
        ) {
            // This layer is drawn beneath the tab row. Its shape depends on selectedTab, so
            // switching tabs changes which part of the strip gets the surface colour.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        AppColors.surface,
                        CategorySelectedTabShape(selectedTab, 20.dp, 14.dp),
                    ),
            )
            Row(Modifier.fillMaxSize()) {
                CategoryTab(
                    stringResource(R.string.vocabulary),
                    selectedTab == 0,
                    { selectedTab = 0 },
                    Modifier.weight(1f),
                )
                CategoryTab(
                    stringResource(R.string.dialogue),
                    selectedTab == 1,
                    { selectedTab = 1 },
                    Modifier.weight(1f),
                )
            }
        }
        // Everything below is derived from the tab. Word categories come from wordCategories and
        // dialogues from categories, and the featured ids for that kind are removed.
        val isWordCategory = selectedTab == 0
        val featuredIds =
            if (isWordCategory) homeFeaturedWordCategoryIds else homeFeaturedDialogueCategoryIds
        val categories = if (isWordCategory) DataManager.wordCategories else DataManager.categories
        // Filtering happens before the cap. Example: 20 word categories minus word_c1 and word_c6
        // leaves 18; the first 12 show as three rows of four, and "view more" appears because 18
        // exceeds 12.
        val filteredCategories = categories.filter { it.id !in featuredIds }
        val visibleCategories = filteredCategories.take(12)
        Column(
            Modifier
                .fillMaxWidth()
                .background(AppColors.surface)
                .padding(horizontal = 16.dp)
                .padding(top = 20.dp, bottom = 18.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // chunked(4) gives a shorter last row when the count is not a multiple of four. With
            // 10 categories the rows hold 4, 4 and 2.
            visibleCategories.chunked(4).forEach { rowItems ->
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowItems.forEach { category ->
                        CategoryIconItem(
                            category = category,
                            isWordCategory = isWordCategory,
                            onClick = { openCategory(navigator, category, isWordCategory) },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // Fill an incomplete last row so items keep equal widths
                    repeat(4 - rowItems.size) {
                        // With 2 items in the last row, two weighted spacers take the empty slots,
                        // so each icon keeps a quarter of the width.
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
            // The check uses the filtered count. If exactly 12 non-featured categories exist, all
            // are visible and no link is drawn.
            if (filteredCategories.size > 12) {
                Row(
                    Modifier
                        .align(Alignment.CenterHorizontally)
                        .noRippleClickable {
                            // The full grid is gated on premium status as a whole, whatever
                            // requiresVIP says for individual categories.
                            if (SubscriptionManager.isPremiumUser()) {
                                navigator.push(
                                    if (isWordCategory) SubScreen.WordCategoryGrid else SubScreen.CategoryGrid,
                                )
                            } else {
                                navigator.openSubscription()
                            }
                        },
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(stringResource(R.string.view_more), color = AppColors.textSecondary, fontSize = 13.sp)
                    Icon(Icons.Default.KeyboardArrowDown, null, Modifier.size(16.dp), AppColors.textSecondary)
                }
            }
        }
    }
}

@Composable
private fun CategoryTab(
    title: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Weight from the caller plus fillMaxSize makes each tab's touch area cover its half of the
    // 52dp strip, not just the text.
    Column(
        modifier = modifier
            .fillMaxSize()
            .noRippleClickable(onClick)
            .padding(top = 14.dp, bottom = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            color = if (isSelected) AppColors.textPrimary else AppColors.textSecondary,
            fontSize = 17.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        )
        Spacer(Modifier.height(4.dp))
        // The indicator is always laid out and only turns transparent when unselected, so the
        // title does not shift vertically when tabs switch.
        Box(
            Modifier
                .width(20.dp)
                .height(4.dp)
                .background(if (isSelected) AppColors.green else Color.Transparent, RoundedCornerShape(2.dp)),
        )
    }
}

/**
 * The single routing rule for opening a category. A category with requiresVIP sends a non-premium
 * user to the subscription screen and pushes nothing. Otherwise isWordCategory picks the word or
 * dialogue detail screen, and only the category id is passed along.
 */
internal fun openCategory(navigator: AppNavigator, category: Category, isWordCategory: Boolean) {
    if (category.requiresVIP && !SubscriptionManager.isPremiumUser()) {
        navigator.openSubscription()
        return
    }
    if (isWordCategory) {
        navigator.push(SubScreen.WordCategoryDetail(category.id))
    } else {
        navigator.push(SubScreen.CategoryDetail(category.id))
    }
}

@Composable
private fun CategoryIconItem(
    category: Category,
    isWordCategory: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.noRippleClickable(onClick),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // homeImageRes is called with the tab's flag, so the same Category type can produce a
        // word-style or dialogue-style icon.
        Image(
            painter = painterResource(category.homeImageRes(isWordCategory)),
            contentDescription = category.name,
            modifier = Modifier.size(36.dp),
            contentScale = ContentScale.Fit,
        )
        // Names are cut to one line with an ellipsis, so every cell in a row keeps the same
        // height.
        Text(
            text = category.name,
            color = AppColors.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun RecommendedCoursesSection(navigator: AppNavigator, modifier: Modifier = Modifier) {
    // Lists a fixed set of three dialogue courses; their titles and descriptions come from string
    // resources, not from the category data.
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Box(
                Modifier
                    .width(3.dp)
                    .height(10.dp)
                    .background(AppColors.textPrimary, RoundedCornerShape(1.5.dp)),
            )
            Text(
                stringResource(R.string.recommended_courses),
                color = AppColors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each card gets a background and an accent colour from adaptiveColor, built from a
            // pair of ARGB values. The category lookup may return null, in which case the card
            // still renders.
            RecommendedCourseCard(
                stringResource(R.string.course_classroom_title),
                stringResource(R.string.course_classroom_desc),
                adaptiveColor(0xFFF3FEE0L, 0xFF1E2A16L),
                adaptiveColor(0xFF4A7A2EL, 0xFF9FD46BL),
                DataManager.category("c6"),
                navigator,
            )
            RecommendedCourseCard(
                stringResource(R.string.course_emotion_title),
                stringResource(R.string.course_emotion_desc),
                adaptiveColor(0xFFFFE8E2L, 0xFF2E1A16L),
                adaptiveColor(0xFFD44D3DL, 0xFFF0897AL),
                DataManager.category("c10"),
                navigator,
            )
            RecommendedCourseCard(
                stringResource(R.string.course_shopping_title),
                stringResource(R.string.course_shopping_desc),
                adaptiveColor(0xFFFFEDCDL, 0xFF2E2416L),
                adaptiveColor(0xFFC87828L, 0xFFE0A85CL),
                DataManager.category("c13"),
                navigator,
            )
        }
    }
}

@Composable
private fun RecommendedCourseCard(
    title: String,
    subtitle: String,
    bgColor: Color,
    accentColor: Color,
    category: Category?,
    navigator: AppNavigator,
) {
    // The whole row is the click target, including the "start learning" pill, which has no handler
    // of its own.
    Row(
        Modifier
            .fillMaxWidth()
            .background(bgColor, RoundedCornerShape(16.dp))
            .noRippleClickable {
                // A null category makes the card inert. isWordCategory is false because these
                // cards open dialogue categories.
                category?.let { openCategory(navigator, it, isWordCategory = false) }
            }
            .padding(horizontal = 14.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(category?.homeImageRes(false) ?: R.drawable.d1),
            contentDescription = title,
            modifier = Modifier.size(61.dp),
            contentScale = ContentScale.Fit,
        )
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, color = accentColor, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // The subtitle uses the accent colour at 72% alpha, so it reads as secondary to the
            // title without needing another colour.
            Text(subtitle, color = accentColor.copy(alpha = 0.72f), fontSize = 12.sp)
            Row(
                Modifier
                    .padding(top = 4.dp)
                    .background(AppColors.courseButtonBackground, CircleShape)
                    .padding(horizontal = 14.dp, vertical = 6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The arrow is appended to the localized string in code, so it appears in every
                // language.
                Text(
                    stringResource(R.string.start_learning) + " >",
                    color = accentColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}
