/*
 * Renders one lazy-list row of action buttons for a media item: share, favorite and, only for
 * images, edit. Each button has weight 1f, so the buttons always split the row width evenly.
 * Clicks go unchanged to the lambdas passed in. The class keeps no state, so the favorite look
 * changes only when a new isFavorite is passed.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaKind

internal class FileInfoActionsItem(
    private val onShare: () -> Unit,
    private val onFavorite: () -> Unit,
    private val item: MediaItem,
    private val onEdit: () -> Unit,
    private val isFavorite: Boolean,
) {
    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Button(
                onClick = onShare,
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
            ) { Text(text = "Compartir") }
            // FavoriteButtonContent draws this button's contents from isFavorite. Tapping only
            // calls onFavorite and never flips the flag here.
            FilledTonalButton(
                onClick = onFavorite,
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
            ) { with(FavoriteButtonContent(isFavorite)) { Content() } }
            // Editing is only offered for images
            if (item.kind == MediaKind.Image) {
                // With this third weighted button the row splits into thirds instead of halves.
                FilledTonalButton(
                    onClick = onEdit,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                ) { Text(text = "Editar") }
            }
        }
    }
}
