/*
 * Shows the item's MIME type under the label "Tipo" through InfoRow.
 */
package com.leo.galeria

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.leo.galeria.data.MediaItem

internal class FileInfoTypeItem(
    private val item: MediaItem,
) {
    @Composable
    fun LazyItemScope.Content() {
        InfoRow("Tipo", item.mimeType)
    }
}
