/*
 * Renders one full-width grid-cell text label for a date group, in the theme's on-surface color
 * and small title style.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class DateHeaderItem(
    private val dateLabel: String
) {

    @Composable
    fun LazyGridItemScope.Content() {
        Text(
            text = dateLabel,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 2.dp),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleSmall
        )
    }
}
