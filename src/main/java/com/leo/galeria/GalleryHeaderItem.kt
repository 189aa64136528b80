/*
 * Draws the top of the gallery grid. It shows a library header with the item count and a subtitle
 * computed from the items. Below that it shows either the full search-and-filter controls or only
 * the filter chips. The query, the filter and their change callbacks all come from the caller, and
 * this item just passes them on.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.leo.galeria.data.MediaItem

class GalleryHeaderItem(
    private val items: List<MediaItem>,
    private val showSearchControls: Boolean,
    private val searchQuery: String,
    private val onSearchQueryChange: (String) -> Unit,
    private val mediaFilter: MediaFilter,
    private val onMediaFilterChange: (MediaFilter) -> Unit
) {

    @Composable
    fun LazyGridItemScope.Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LibraryHeader(
                title = "${items.size} archivos",
                subtitle = gallerySubtitle(items),
                icon = Icons.Default.PhotoLibrary
            )

            // Both branches get the same filter state, so toggling showSearchControls keeps the
            // selected filter and only adds or removes the query field.
            if (showSearchControls) {
                GallerySearchAndFilters(
                    query = searchQuery,
                    onQueryChange = onSearchQueryChange,
                    mediaFilter = mediaFilter,
                    onMediaFilterChange = onMediaFilterChange
                )
            } else {
                GalleryFilterChips(
                    mediaFilter = mediaFilter,
                    onMediaFilterChange = onMediaFilterChange
                )
            }
        }
    }
}
