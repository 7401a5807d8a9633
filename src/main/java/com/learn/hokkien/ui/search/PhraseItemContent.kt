/*
 * Draws one search result as a small category label stacked above its
 * PhraseCard. The label text comes from looking up the phrase's categoryId through DataManager.
 * When that lookup returns no category, a localized string resource is used instead.
 */
package com.learn.hokkien.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.learn.hokkien.R
import com.learn.hokkien.data.DataManager
import com.learn.hokkien.data.model.Phrase
import com.learn.hokkien.ui.components.PhraseCard
import com.learn.hokkien.ui.theme.AppColors

@Composable
internal fun SearchResultItem(
    phrase: Phrase
) {
    Column {
        val category = DataManager.anyCategory(phrase.categoryId)
        // A null lookup result shows the unknown-category text, so the label is never left
        // blank.
        val categoryName = category?.name ?: stringResource(R.string.unknown_category)
        // Padding before the background leaves a 4dp gap under the tinted rounded pill, and
        // padding after it sets the spacing between the pill's edge and the text.
        Text(
            categoryName,
            modifier = Modifier
                .padding(bottom = 4.dp)
                .background(
                    AppColors.accent.copy(alpha = 0.15f),
                    RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 8.dp, vertical = 4.dp),
            color = AppColors.accent,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
        PhraseCard(phrase = phrase)
    }
}
