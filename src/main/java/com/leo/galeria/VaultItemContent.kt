/*
 * Renders one vault grid cell: a square thumbnail with selection and video overlays, the item's
 * name, and a delete button. Selection lives in a shared set of item ids held in selectedState. A
 * long press toggles an id; once the set is non-empty, plain taps toggle too, and otherwise a tap
 * hands the item to onOpen. Delete does not remove anything itself but writes the item into
 * confirmationState for the caller to act on. While busy is true, every click target in the cell
 * is disabled.
 */
package com.leo.galeria

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.leo.galeria.vault.VaultItem

/**
 * Holds the grid's data and the two shared MutableState holders so one instance can be invoked per
 * cell. Writes to those holders are seen by every cell that reads them.
 */
@OptIn(ExperimentalFoundationApi::class)
private class VaultItemContent(
    private val items: List<VaultItem>,
    private val colors: ColorScheme,
    private val selectedState: MutableState<Set<String>>,
    private val busy: Boolean,
    private val onOpen: (VaultItem) -> Unit,
    private val thumbnails: VaultThumbnailLoader,
    private val grid: LazyGridState,
    private val confirmationState: MutableState<VaultItem?>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The grid index must be valid for items, since the list is indexed with no bounds check.
        val item = items[index]
        // The set is read during composition, so any change to it recomposes this cell.
        val selected = selectedState.value.contains(item.id)

        // When unselected, the border has zero width and is transparent, so only selection adds
        // the 2 dp primary outline. Clip and border use the same 18 dp corner.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(18.dp))
                .background(colors.surfaceVariant.copy(alpha = 0.55f))
                .border(
                    width = if (selected) 2.dp else 0.dp,
                    color = if (selected) colors.primary else Color.Transparent,
                    shape = RoundedCornerShape(18.dp)
                )
        ) {
            // Full width with aspectRatio(1f) keeps the tile square whatever the thumbnail's size.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .combinedClickable(
                        enabled = !busy,
                        onClick = {
                            // While a selection is active, taps extend it instead of opening the item
                            if (selectedState.value.isNotEmpty()) {
                                // Set minus and plus build a new set, and assigning it is what
                                // notifies readers. For example, with {"a"}, tapping item "b"
                                // gives {"a","b"}. Tapping "a" in {"a"} gives the empty set, which
                                // ends selection mode, so the next tap opens the item.
                                selectedState.value = if (item.id in selectedState.value) {
                                    selectedState.value - item.id
                                } else {
                                    selectedState.value + item.id
                                }
                            } else {
                                onOpen(item)
                            }
                        },
                        onLongClick = {
                            selectedState.value = if (item.id in selectedState.value) {
                                // A long press toggles whether or not a selection exists, so it is
                                // the way to start one from an empty set.
                                selectedState.value - item.id
                            } else {
                                selectedState.value + item.id
                            }
                        }
                    )
            ) {
                // Thumbnail loading is held back while the grid is scrolling and allowed again
                // once scrolling stops, because isScrollInProgress is read in composition.
                VaultThumbnail(item = item, loader = thumbnails, allowLoading = !grid.isScrollInProgress)
                // Only MIME types beginning with "video/" get the play overlay.
                if (item.mimeType.startsWith("video/")) {
                    IconButton(
                        onClick = {
                            if (selectedState.value.isNotEmpty()) {
                                // The play button repeats the tile's tap logic, so a tap on it
                                // still toggles selection when one is active.
                                selectedState.value = if (item.id in selectedState.value) {
                                    selectedState.value - item.id
                                } else {
                                    selectedState.value + item.id
                                }
                            } else {
                                onOpen(item)
                            }
                        },
                        enabled = !busy,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(48.dp)
                            .background(Color.Black.copy(alpha = 0.40f), CircleShape)
                    ) {
                        Icon(
                            imageVector = Icons.Default.PlayArrow,
                            contentDescription = stringResource(R.string.video),
                            tint = Color.White
                        )
                    }
                }
                // The corner badge shows a check tinted primary when the item is selected and a
                // white lock otherwise. It has no content description.
                Icon(
                    imageVector = if (selected) Icons.Default.CheckCircle else Icons.Default.Lock,
                    contentDescription = null,
                    tint = if (selected) colors.primary else Color.White,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .size(22.dp)
                        .background(Color.Black.copy(alpha = 0.40f), CircleShape)
                )
            }
            Text(
                text = item.originalName,
                color = colors.onSurface,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 10.dp, top = 10.dp, end = 10.dp)
            )
            // Delete only records this item as pending confirmation; removal happens wherever
            // confirmationState is observed.
            TextButton(
                onClick = { confirmationState.value = item },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(R.string.delete))
            }
        }
    }
}
