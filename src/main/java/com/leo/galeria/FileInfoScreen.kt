/*
 * Lays out one lazy column whose cells each bring a small item object into scope with with and
 * draw it, in a fixed order from the back button to the actions.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.leo.galeria.data.MediaItem

/** Details of one file: preview, name, type, date, size, resolution, album, uri and its actions. */
@Composable
fun FileInfoScreen(
    item: MediaItem,
    isFavorite: Boolean,
    onBack: () -> Unit,
    onShare: () -> Unit,
    onToggleFavorite: () -> Unit,
    onEdit: () -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { TextButton(onBack) { BackLabel() } }
        // Some row objects expose invoke and others Content; each call must match what that object
        // defines.
        item { with(FileInfoPreviewItem(item)) { invoke() } }
        item { with(FileInfoTitleItem(item)) { invoke() } }
        item { with(FileInfoTypeItem(item)) { Content() } }
        item { with(FileInfoDateRow(item)) { invoke() } }
        item { with(FileInfoSizeRow(item)) { invoke() } }
        item { with(FileInfoResolutionRow(item)) { invoke() } }
        item { with(FileInfoAlbumRow(item)) { invoke() } }
        item { with(FileInfoUriItem(item)) { Content() } }
        // The actions receive the callbacks and isFavorite as given; this screen holds no state of
        // its own.
        item { with(FileInfoActionsItem(onShare, onToggleFavorite, item, onEdit, isFavorite)) { Content() } }
    }
}
