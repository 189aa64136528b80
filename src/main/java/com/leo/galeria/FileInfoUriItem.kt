/*
 * Shows the item's URI, turned into a string, under the label "Uri" through InfoRow.
 */
package com.leo.galeria

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.leo.galeria.data.MediaItem

internal class FileInfoUriItem(
    private val item: MediaItem,
) {
    @Composable
    fun LazyItemScope.Content() {
        InfoRow("Uri", item.uri.toString())
    }
}
