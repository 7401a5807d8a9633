/*
 * Shows one category's phrases, taken from either the word data or the phrase data depending on
 * isWordCategory, under a search field that filters the list as the user types. The category and
 * its full phrase list are looked up once for each categoryId and isWordCategory pair and kept
 * with remember. The query lives in saveable state, and each recomposition filters the cached list
 * again. Any playing audio is stopped when the screen leaves the composition.
 */
package com.learn.hokkien.ui.category

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.learn.hokkien.R
import com.learn.hokkien.data.AudioManager
import com.learn.hokkien.data.DataManager
import com.learn.hokkien.ui.components.CapsuleSearchField
import com.learn.hokkien.ui.components.DetailTopBar
import com.learn.hokkien.ui.components.PhraseCard
import com.learn.hokkien.ui.components.appLightBackgroundGradient
import com.learn.hokkien.ui.main.AppNavigator
import com.learn.hokkien.ui.theme.AppColors

@Composable
fun CategoryDetailScreen(
    categoryId: String,
    isWordCategory: Boolean,
    navigator: AppNavigator
) {
    // The lookup may return null; the top bar then shows an empty title.
    val category = remember(categoryId, isWordCategory) {
        if (isWordCategory) DataManager.wordCategory(categoryId) else DataManager.category(categoryId)
    }
    // Both keys are listed so that moving to another category, or switching data source, loads a
    // new list instead of reusing the old one.
    val all = remember(categoryId, isWordCategory) {
        if (isWordCategory) DataManager.wordPhrases(categoryId) else DataManager.phrases(categoryId)
    }
    // rememberSaveable keeps the typed query when the activity is recreated, such as after a
    // rotation.
    var query by rememberSaveable { mutableStateOf("") }
    // This filter is not remembered, so it runs on every recomposition; an empty query shows the
    // whole list unchanged.
    val phrases =
        if (query.isEmpty()) all
        else all.filter {
            // The query matches as a case-insensitive substring in any of four text fields; for
            // example, "TEA" matches a displayEnglish of "Green tea".
            it.chinese.contains(query, ignoreCase = true) ||
            it.displayEnglish.contains(query, ignoreCase = true) ||
            it.hokkienText.contains(query, ignoreCase = true) ||
            it.hokkien.contains(query, ignoreCase = true)
        }
    // Stop audio when leaving this screen
    DisposableEffect(Unit) { onDispose { AudioManager.stopAudio() } }
    Column(modifier = Modifier.fillMaxSize().background(appLightBackgroundGradient())) {
        // Top bar with back button
        DetailTopBar(category?.name ?: "", navigator.pop)
        // Each keystroke writes query, which triggers recomposition and refiltering.
        CapsuleSearchField(
            value = query,
            onValueChange = { query = it },
            placeholder = stringResource(R.string.search_category_placeholder),
            containerColor = AppColors.surface,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(top = 4.dp, bottom = 10.dp)
        )
        // The no-results message appears only for a non-empty query, so an empty category with no
        // query shows an empty list instead.
        if (phrases.isEmpty() && query.isNotEmpty()) {
            Text(
                stringResource(R.string.no_results),
                color = AppColors.textSecondary,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 48.dp).fillMaxWidth()
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().navigationBarsPadding(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keying items by id keeps each card's state tied to its phrase as the filter
                // changes; ids must be unique within the list, because LazyColumn rejects
                // duplicate keys.
                items(phrases, key = { it.id }) { PhraseCard(it) }
            }
        }
    }
}
