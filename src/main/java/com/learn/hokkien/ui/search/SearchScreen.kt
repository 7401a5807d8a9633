/*
 * Renders a phrase search screen in which a capsule field drives a case-insensitive substring
 * filter over the combined word and phrase lists. The body switches between hot tags with history,
 * an empty-results message, and a lazy results list. The query lives in saveable state in
 * SearchScreen and is passed down, while the helper composables only read it or report taps back
 * through callbacks. History is read and changed directly through SearchHistoryManager, and
 * submitting, tapping the action or tapping a tag records a query there. When the user is not
 * premium, an overlay is drawn above the content, and the action text and tag taps are ignored.
 */
package com.learn.hokkien.ui.search

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.learn.hokkien.R
import com.learn.hokkien.data.DataManager
import com.learn.hokkien.data.SearchHistoryManager
import com.learn.hokkien.data.SubscriptionManager
import com.learn.hokkien.data.model.Phrase
import com.learn.hokkien.ui.components.CapsuleSearchField
import com.learn.hokkien.ui.components.SectionHeader
import com.learn.hokkien.ui.components.VipOverlay
import com.learn.hokkien.ui.components.noRippleClickable
import com.learn.hokkien.ui.main.AppNavigator
import com.learn.hokkien.ui.theme.AppColors

/**
 * The order of this list sets the order of the hot tags in the FlowRow. Each id is resolved with
 * stringResource during composition, so the tags follow the current locale.
 */
private val hotSearchRes = listOf(
    R.string.hot_search_1, R.string.hot_search_2, R.string.hot_search_3, R.string.hot_search_4,
    R.string.hot_search_5, R.string.hot_search_6, R.string.hot_search_7, R.string.hot_search_8,
    R.string.hot_search_9, R.string.hot_search_10, R.string.hot_search_11, R.string.hot_search_12,
)

@Composable
fun SearchScreen(navigator: AppNavigator) {
    // rememberSaveable keeps the query across configuration changes and process recreation. Every
    // edit recomposes the screen and recomputes the results below.
    var text by rememberSaveable { mutableStateOf("") }
    // This value is read once per composition and shared by the field, the action, the tag handler
    // and the overlay check, so they all agree.
    val premium = SubscriptionManager.isPremiumUser()
    // The two lists are concatenated with word entries first, so matches from wordPhrases are
    // listed before matches from phrases.
    val all = DataManager.wordPhrases + DataManager.phrases
    // Filtering runs on every recomposition and nothing is memoized. A phrase matches when any of
    // its five text fields contains the query, ignoring case. For example, the query "NI" matches
    // a displayEnglish of "Good night". Only the empty string skips filtering, so a query of a
    // single space still matches every entry that has a space in any field.
    val results: List<Phrase> =
        if (text.isEmpty()) emptyList()
        else all.filter { p ->
            listOf(p.chinese, p.tChinese, p.displayEnglish, p.hokkienText, p.hokkien).any { it.contains(text, true) }
        }
    // This only records the query in history, because the results already follow text. Blank and
    // whitespace-only queries are not recorded.
    val performSearch: () -> Unit = { if (text.isNotBlank()) SearchHistoryManager.add(text) }

    DisposableEffect(Unit) {
        StopAudioOnDispose()
    }

    Box(Modifier.fillMaxSize().background(AppColors.surface)) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 8.dp, bottom = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Every edit updates text whether or not the user is premium, so filtering reacts
                // while typing. The premium flag is passed through to the field unchanged.
                CapsuleSearchField(
                    value = text, onValueChange = { text = it },
                    placeholder = stringResource(R.string.search_placeholder),
                    modifier = Modifier.weight(1f),
                    premiumUser = premium,
                    onSearch = performSearch
                )
                // The action records history only for premium users. For everyone else the tap is
                // swallowed.
                Text(
                    stringResource(R.string.search_action),
                    fontSize = 16.sp, color = AppColors.textPrimary, fontWeight = FontWeight.Bold,
                    modifier = Modifier.noRippleClickable { if (premium) performSearch() },
                )
            }

            when {
                // Branch order matters: an empty query shows tags and history before results are
                // checked, so the empty list of an empty query never reaches the no-results view.
                // For premium users, a tag tap fills the field, which shows results on the next
                // recomposition, and records the tag in history. Otherwise the tap is ignored.
                text.isEmpty() -> SearchHistoryContent { tag -> if (premium) { text = tag; SearchHistoryManager.add(tag) } }
                results.isEmpty() -> NoResultsContent(text)
                else -> SearchResultsContent(results)
            }
        }
        // The overlay is drawn last inside the Box, so it sits above the column, and it is kept
        // 90dp clear of the bottom edge. The field underneath still updates text.
        if (!premium) VipOverlay(
            stringResource(R.string.unlock_search_title),
            stringResource(R.string.unlock_search_description),
            navigator.openSubscription,
            Modifier.padding(bottom = 90.dp)
        )
    }
}

/**
 * Shows hot tags and saved history in one scrolling column. Both tags and history rows report taps
 * through onTagTap, so the premium check and the recording happen in SearchScreen, not here.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SearchHistoryContent(onTagTap: (String) -> Unit) {
    Column(
        Modifier.fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
            .padding(bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(28.dp)
    ) {
        // Hot Search
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            SectionHeader(
                stringResource(R.string.hot_search_suffix),
                highlightWord = stringResource(R.string.hot_search_highlight),
                highlightColor = AppColors.green
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                hotSearchRes.forEach { res ->
                    val tag = stringResource(res)
                    Text(
                        tag,
                        fontSize = 14.sp, color = AppColors.textSecondary,
                        modifier = Modifier
                            .background(AppColors.fieldBackground, RoundedCornerShape(12.dp))
                            .noRippleClickable { onTagTap(tag) }
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                    )
                }
            }
        }

        // Search History
        Column {
            Row(
                Modifier.fillMaxWidth().padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                SectionHeader(stringResource(R.string.search_history))
                Spacer(Modifier.weight(1f))
                // The clear pill only appears when there is history to clear.
                if (SearchHistoryManager.history.isNotEmpty()) {
                    Text(
                        stringResource(R.string.clear_history),
                        fontSize = 13.sp, color = AppColors.green, fontWeight = FontWeight.Medium,
                        modifier = Modifier
                            .background(AppColors.greenTint, CircleShape)
                            .noRippleClickable { SearchHistoryManager.clear() }
                            .padding(horizontal = 12.dp, vertical = 5.dp),
                    )
                }
            }
            // An empty history shows an illustration and a message in place of the list.
            if (SearchHistoryManager.history.isEmpty()) {
                Column(
                    Modifier.fillMaxWidth().padding(vertical = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(painterResource(R.drawable.empty), null, modifier = Modifier.width(180.dp), contentScale = ContentScale.Fit)
                    Text(stringResource(R.string.no_search_history), fontSize = 16.sp, color = AppColors.textPrimary, fontWeight = FontWeight.Bold)
                }
            } else {
                // A row tap reuses onTagTap, so for a premium user the query moves into the field
                // and is passed to SearchHistoryManager.add again. The close icon removes only
                // this entry.
                SearchHistoryManager.history.forEachIndexed { ix, query ->
                    Row(
                        Modifier.fillMaxWidth()
                            .noRippleClickable { onTagTap(query) }
                            .padding(vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Image(painterResource(R.drawable.ic_clock), null, modifier = Modifier.size(18.dp))
                        Text(query, fontSize = 15.sp, color = AppColors.textSecondary, maxLines = 1, modifier = Modifier.weight(1f))
                        Icon(
                            Icons.Default.Close, "删除", tint = AppColors.tertiaryText, modifier = Modifier.size(16.dp)
                                .noRippleClickable { SearchHistoryManager.remove(query) },
                        )
                    }
                    // Dividers go only between rows. With three entries, indexes 0 and 1 get one,
                    // and index 2, the lastIndex, does not.
                    if (ix < SearchHistoryManager.history.lastIndex) HorizontalDivider(color = AppColors.divider)
                }
            }
        }
    }
}

/**
 * Shown when a non-empty query matches nothing. searchText is formatted into the no_results_for
 * string.
 */
@Composable
private fun NoResultsContent(searchText: String) {
    Column(
        Modifier.fillMaxSize().padding(horizontal = 40.dp).padding(bottom = 120.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Default.Search, null, modifier = Modifier.size(64.dp), tint = AppColors.tertiaryText.copy(alpha = 0.6f))
        Text(stringResource(R.string.no_results), fontSize = 22.sp, color = AppColors.textPrimary, fontWeight = FontWeight.Medium, modifier = Modifier.padding(top = 20.dp))
        Text(stringResource(R.string.no_results_for, searchText), fontSize = 17.sp, color = AppColors.textSecondary, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 16.dp))
        Text(stringResource(R.string.search_suggestions), fontSize = 17.sp, color = AppColors.textSecondary, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 8.dp))
    }
}

@Composable
private fun SearchResultsContent(results: List<Phrase>) {
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Rows are keyed by phrase id, so Compose keeps each item's state tied to its phrase as
        // the filtered list changes.
        items(results, key = { it.id }) { SearchResultItem(it) }
        // A trailing 120dp spacer lets the last result scroll up past the bottom 120dp of the
        // list.
        item { Spacer(Modifier.height(120.dp)) }
    }
}
