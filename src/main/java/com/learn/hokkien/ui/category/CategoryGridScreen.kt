/*
 * Lists every word or dialogue category from DataManager as a grid of cards, each with its home
 * picture and name. A tap goes through HomeScreen's openCategory, as every tap that opens content
 * does; the top bar's back arrow pops.
 */
package com.learn.hokkien.ui.category

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.learn.hokkien.R
import com.learn.hokkien.data.DataManager
import com.learn.hokkien.ui.components.DetailTopBar
import com.learn.hokkien.ui.components.appLightBackgroundGradient
import com.learn.hokkien.ui.components.noRippleClickable
import com.learn.hokkien.ui.home.openCategory
import com.learn.hokkien.ui.main.AppNavigator
import com.learn.hokkien.ui.theme.AppColors

/**
 * Composable. The isWordCategory flag picks the DataManager list and the title. The same flag goes
 * on to homeImageRes and openCategory, so a tapped card opens the same kind of category it was
 * listed as.
 */
@Composable
fun CategoryGridScreen(isWordCategory: Boolean, navigator: AppNavigator) {
    // Both lists are read from DataManager at each composition. An empty list leaves only the top
    // bar above an empty grid.
    val categories = if (isWordCategory) DataManager.wordCategories else DataManager.categories
    // The top bar takes its height first, and the grid below fills the rest of the screen.
    Column(Modifier.fillMaxSize().background(appLightBackgroundGradient())) {
        // navigator.pop is the back handler. The title is vocabulary for word categories and
        // dialogue for the rest.
        DetailTopBar(stringResource(if (isWordCategory) R.string.vocabulary else R.string.dialogue), navigator.pop)
        // There are three fixed columns, so each card gets a third of the width left after 16 dp
        // of padding on both sides and two 12 dp gaps. On a 360 dp screen that is (360 - 32 - 24)
        // / 3 ≈ 101 dp. navigationBarsPadding keeps the last row above the system navigation bar.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize().navigationBarsPadding(),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Items are keyed by id so the grid keeps each card's identity when the list changes.
            // Ids must be unique within the list, because a lazy grid throws on duplicate keys.
            items(categories, key = { it.id }) { category ->
                Column(
                    Modifier
                        .background(AppColors.surface, RoundedCornerShape(16.dp))
                        .noRippleClickable { openCategory(navigator, category, isWordCategory) }
                        .padding(horizontal = 8.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The name is also the content description. The 44 dp box with Fit scales the
                    // picture without cropping or stretching it.
                    Image(
                        painterResource(category.homeImageRes(isWordCategory)),
                        category.name,
                        Modifier.size(44.dp),
                        contentScale = ContentScale.Fit
                    )
                    // The name is limited to one line with an ellipsis, so a long name cannot make
                    // its row of cards taller.
                    Text(
                        category.name,
                        color = AppColors.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
