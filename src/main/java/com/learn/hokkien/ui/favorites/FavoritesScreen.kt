/*
 * Shows the user's favorited phrases as a searchable list that can be narrowed by category. Every
 * recomposition reads the favorite IDs, merges the phrases and word phrases from DataManager, and
 * keeps only the favorites. Those results are narrowed twice: first by the selected category chip,
 * then by the search text. The category chips list only categories that hold at least one
 * favorite. When nothing is left to show, EmptyFavorites tells apart a filter that matched nothing
 * and having no favorites at all.
 */
package com.learn.hokkien.ui.favorites

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.learn.hokkien.R
import com.learn.hokkien.data.AudioManager
import com.learn.hokkien.data.DataManager
import com.learn.hokkien.data.FavoritesManager
import com.learn.hokkien.ui.components.HomeTopGradient
import com.learn.hokkien.ui.components.PhraseCard
import com.learn.hokkien.ui.components.CapsuleSearchField
import com.learn.hokkien.ui.components.DetailTopBar
import com.learn.hokkien.ui.components.noRippleClickable
import com.learn.hokkien.ui.main.AppNavigator
import com.learn.hokkien.ui.theme.AppColors

@Composable
fun FavoritesScreen(navigator: AppNavigator) {
	// rememberSaveable keeps the query and the chosen chip across configuration changes and
	// process recreation, since both are plain strings.
	var searchQuery by rememberSaveable { mutableStateOf("") }
	// The string "all" means no category filter; any other value is compared against a phrase's
	// categoryId.
	var selectedCategory by rememberSaveable { mutableStateOf("all") }
	// Read directly during composition rather than held in remembered state, so the list is
	// recomputed from the latest IDs on every recomposition.
	val favoriteIds = FavoritesManager.favoriteIds

	val allPhrases = (DataManager.phrases + DataManager.wordPhrases).filter { it.id in favoriteIds }
	// A set of the category IDs that actually appear among the favorites. For example, favorites
	// in categories "food" and "greet" give {"food", "greet"}.
	val favoriteCategoryIds = allPhrases.map { it.categoryId }.toSet()
	// Regular and word categories are merged so either kind can appear as a chip. Categories with
	// no favorites are dropped, so empty filters are never offered.
	val favoriteCategories = (DataManager.categories + DataManager.wordCategories).filter { it.id in favoriteCategoryIds }
	val scopedPhrases = if (selectedCategory == "all") allPhrases else allPhrases.filter { it.categoryId == selectedCategory }
	// An empty query lets every scoped phrase through. Otherwise a phrase is kept if any of its
	// four text fields contains the query, ignoring case; the query "tea" keeps a phrase whose
	// displayEnglish is "Drink tea".
	val filteredPhrases = scopedPhrases.filter { p ->
		searchQuery.isEmpty() ||
			p.chinese.contains(searchQuery, ignoreCase = true) ||
			p.displayEnglish.contains(searchQuery, ignoreCase = true) ||
			p.hokkienText.contains(searchQuery, ignoreCase = true) ||
			p.hokkien.contains(searchQuery, ignoreCase = true)
	}

	// Keyed on Unit, so the effect is set up once. onDispose stops any playing audio when this
	// screen leaves composition.
	DisposableEffect(Unit) {
		onDispose { AudioManager.stopAudio() }
	}

	Box(modifier = Modifier.fillMaxSize().background(AppColors.pageBackground)) {
		HomeTopGradient(modifier = Modifier.fillMaxWidth().height(220.dp))
		Column(modifier = Modifier.fillMaxSize()) {
			DetailTopBar(stringResource(R.string.favorites_title), onBack = navigator.pop)

			CapsuleSearchField(
				value = searchQuery,
				onValueChange = { searchQuery = it },
				placeholder = stringResource(R.string.search_favorites_placeholder),
				modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 8.dp, bottom = 12.dp),
				containerColor = AppColors.surface
			)

			// The chip row is left out entirely when there are no favorites, because there would
			// be nothing to filter.
			if (favoriteCategories.isNotEmpty()) {
				LazyRow(
					contentPadding = PaddingValues(horizontal = 16.dp),
					horizontalArrangement = Arrangement.spacedBy(12.dp),
					modifier = Modifier.padding(bottom = 10.dp),
				) {
					item {
						FilterChip(
							title = stringResource(R.string.filter_all),
							isSelected = selectedCategory == "all",
							onClick = { selectedCategory = "all" },
						)
					}
					// Keys are category IDs, which Compose requires to be unique within the row,
					// so an ID present in both category sources would clash.
					items(favoriteCategories.size, key = { favoriteCategories[it].id }) { index ->
						val category = favoriteCategories[index]
						FilterChip(
							title = category.name,
							isSelected = selectedCategory == category.id,
							onClick = { selectedCategory = category.id },
						)
					}
				}
			}

			if (filteredPhrases.isEmpty()) {
				// Passing whether any favorites exist picks the message. The "no results" text
				// appears when favorites exist but the filters removed them all; the empty
				// illustration appears when there are none.
				EmptyFavorites(hasAnyFavorites = allPhrases.isNotEmpty())
			} else {
				LazyColumn(
					contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
					verticalArrangement = Arrangement.spacedBy(12.dp),
					modifier = Modifier.fillMaxSize().navigationBarsPadding(),
				) {
					// Keys are phrase IDs, which lets Compose keep each card's state when the list
					// is filtered or reordered.
					items(filteredPhrases.size, key = { filteredPhrases[it].id }) { index ->
						PhraseCard(phrase = filteredPhrases[index])
					}
				}
			}
		}
	}
}

/**
 * Selection only changes the colours, an accent background with white text. noRippleClickable
 * handles taps without a ripple.
 */
@Composable
private fun FilterChip(title: String, isSelected: Boolean, onClick: () -> Unit) {
	Box(
		modifier = Modifier
			.background(
				if (isSelected) AppColors.accent else AppColors.surface,
				RoundedCornerShape(15.dp)
			)
			.noRippleClickable(onClick)
			.padding(horizontal = 12.dp, vertical = 6.dp)
	) {
		Text(
			text = title,
			color = if (isSelected) Color.White else AppColors.textPrimary,
			fontSize = 12.sp,
			fontWeight = FontWeight.Medium
		)
	}
}

/**
 * Fills the remaining space and centres one of two messages, chosen by hasAnyFavorites.
 */
@Composable
private fun EmptyFavorites(hasAnyFavorites: Boolean) {
	Column(
		modifier = Modifier.fillMaxSize(),
		verticalArrangement = Arrangement.Center,
		horizontalAlignment = Alignment.CenterHorizontally,
	) {
		if (hasAnyFavorites) {
			Icon(Icons.Default.Search, contentDescription = null, tint = AppColors.tertiaryText, modifier = Modifier.size(56.dp).padding(bottom = 8.dp))
			Text(stringResource(R.string.no_search_results), color = AppColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
			Text(
				stringResource(R.string.search_favorites_hint),
				color = AppColors.textSecondary,
				fontSize = 14.sp,
				textAlign = TextAlign.Center,
				modifier = Modifier.padding(top = 8.dp, start = 40.dp, end = 40.dp)
			)
		} else {
			Image(
				painter = painterResource(R.drawable.empty),
				contentDescription = null,
				contentScale = ContentScale.Fit,
				modifier = Modifier.size(200.dp),
			)
			Text(stringResource(R.string.no_favorites), color = AppColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
			Text(
				stringResource(R.string.favorites_hint),
				color = AppColors.textSecondary,
				fontSize = 14.sp,
				textAlign = TextAlign.Center,
				modifier = Modifier.padding(top = 8.dp, start = 40.dp, end = 40.dp),
			)
		}
	}
}
