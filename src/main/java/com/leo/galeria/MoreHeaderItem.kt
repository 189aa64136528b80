/*
 * Shows the More screen header. Its subtitle joins the total item count with favoriteCount and
 * videoCount in that order, so 120 items, 5 favorites and 8 videos read as 120 archivos, 5
 * favoritos and 8 videos.
 */
package com.leo.galeria

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.runtime.Composable
import com.leo.galeria.data.MediaItem

internal class MoreHeaderItem(
    private val items: List<MediaItem>,
    private val favoriteCount: Int,
    private val videoCount: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        LibraryHeader(
                title = "Mas",
                subtitle = "${items.size} archivos  $favoriteCount favoritos  $videoCount videos",
                icon = Icons.Default.MoreHoriz
            )
    }
}
