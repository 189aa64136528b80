/*
 * Draws the private media vault: a locked prompt with an unlock button, or, once unlocked, a
 * filterable grid of vault items where a tap opens an item, a long press selects it, and selected
 * items can be restored after confirmation. State lives in remembered holders: a selected-id set
 * and a pending restore list, both reset when unlocked changes, and a filter value that survives
 * it. Thumbnails come from one VaultThumbnailLoader per context and unlock state. Each grid cell
 * checks the grid's visible layout to decide whether it may load, and VaultThumbnail then fetches
 * the bitmap after a short delay, showing an icon until it arrives. Every action leaves through
 * the callbacks; the screen never changes items itself.
 */
package com.leo.galeria

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.leo.galeria.vault.VaultItem
import kotlinx.coroutines.delay

@OptIn(ExperimentalFoundationApi::class)
@Composable
@Suppress("LongParameterList", "LongMethod")
fun VaultScreen(
    unlocked: Boolean,
    items: List<VaultItem>,
    busy: Boolean,
    progress: String,
    onUnlock: () -> Unit,
    onImport: () -> Unit,
    onOpen: (VaultItem) -> Unit,
    onRestore: (List<VaultItem>) -> Unit
) {
    val colors = MaterialTheme.colorScheme
    val context = LocalContext.current
    // Also keyed on unlocked, so each unlock gets a fresh loader; the DisposableEffect below is
    // keyed on the loader, so the old one is stopped whenever it is replaced or the screen leaves
    // composition.
    val thumbnailLoader = remember(context, unlocked) { VaultThumbnailLoader(context) }
    DisposableEffect(thumbnailLoader) { onDispose { thumbnailLoader.stop() } }
    val gridState = rememberLazyGridState()
    // Keyed on unlocked, so every lock and unlock cycle starts with nothing selected and no restore
    // asked.
    val selectedIds = remember(unlocked) { mutableStateOf(emptySet<String>()) }
    // Not keyed on unlocked, so the chosen filter outlives a lock and unlock cycle while this
    // screen stays composed.
    val filter = remember { mutableStateOf(0) } // 0 all, 1 photos, 2 videos
    // Non-null holds the snapshot of items waiting for confirmation and shows the dialog; null
    // means no dialog.
    val restoring = remember(unlocked) { mutableStateOf<List<VaultItem>?>(null) }

    // Builds a new set rather than mutating the old one, so the assignment is seen as a state
    // change and recomposes; toggling the same item twice restores the previous selection.
    fun toggle(item: VaultItem) {
        selectedIds.value =
            if (item.id in selectedIds.value) selectedIds.value - item.id else selectedIds.value + item.id
    }

    // Drop selections whose items are no longer present.
    LaunchedEffect(items) {
        // Example: selection {a, b} with items now a and c leaves {a}; if the result is empty, the
        // back handler and restore button switch off.
        val ids = items.map { it.id }.toSet()
        selectedIds.value = selectedIds.value.intersect(ids)
    }
    // Back clears the current selection first.
    BackHandler(enabled = selectedIds.value.isNotEmpty()) { selectedIds.value = emptySet() }

    // The early return skips the grid and the dialog entirely, but the remembered holders above
    // are still created first, so their keys and lifetimes apply in both states.
    if (!unlocked) {
        Column(Modifier.fillMaxSize().padding(28.dp), Arrangement.Center, Alignment.CenterHorizontally) {
            Box(
                Modifier.size(88.dp).clip(RoundedCornerShape(28.dp)).background(
                    Brush.linearGradient(listOf(Color(0xFF21D4FD), Color(0xFF7C4DFF)))
                ),
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Default.Shield, null, Modifier.size(42.dp), tint = Color.White) }
            Spacer(Modifier.height(24.dp))
            Text("Tu espacio privado", style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(8.dp))
            Text(
                "Fotos y videos protegidos con cifrado. Desbloquea para ver tu colección.",
                color = colors.onSurfaceVariant
            )
            Spacer(Modifier.height(24.dp))
            Button(onUnlock, Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                Text("Desbloquear")
            }
        }
        return
    }

    val visible = items.filter {
        // With 0 everything passes; otherwise it compares "user wants videos" with "item is a
        // video". Example: filter 1 with image/jpeg gives false == false, shown; video/mp4 gives
        // false == true, hidden. So filter 1 keeps every non-video mime type.
        filter.value == 0 || (filter.value == 2) == it.mimeType.startsWith("video/")
    }

    Column(Modifier.fillMaxSize(), Arrangement.Top, Alignment.Start) {
        // Adaptive(145.dp) fits as many columns of at least 145dp as the width allows; weight(1f)
        // leaves room below the grid for the restore button.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(145.dp), modifier = Modifier.weight(1f), state = gridState,
            contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Header rows span maxLineSpan, so they take a whole row whatever the column count.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text("Privado", style = MaterialTheme.typography.titleMedium)
                            // Counts all items, not just those passing the filter.
                            Text("${items.size} archivos protegidos", color = colors.onSurfaceVariant)
                        }
                        TextButton(onClick = onImport, enabled = !busy) { Text("+ Importar medios") }
                    }
                }
            }
            item(span = { GridItemSpan(maxLineSpan) }) {
                // Receives the filter and selection holders themselves, not their current values.
                VaultHeaderItem(busy, colors, progress, items, filter, selectedIds, visible)(this)
            }
            // The texts tell apart an empty vault from a filter that hides every item.
            if (visible.isEmpty()) item(span = { GridItemSpan(maxLineSpan) }) {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Spacer(Modifier.height(30.dp))
                    Box(
                        Modifier.size(72.dp).clip(CircleShape).background(colors.primaryContainer),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Default.Add, null, tint = colors.onPrimaryContainer)
                    }
                    Spacer(Modifier.height(12.dp)); Text(if (items.isNotEmpty()) "Nada en este filtro" else "Tu bóveda está lista")
                    Text(
                        if (items.isNotEmpty()) "Cambia de filtro para ver más archivos" else
                            "Importa fotos o videos y se moverán aquí cifrados",
                        color = colors.onSurfaceVariant
                    )
                }
            }
            // Keying by id keeps each cell's remembered state with its item across filtering, and
            // it is the key matched against layoutInfo below.
            items(visible, key = { it.id }) { item ->
                val selected = item.id in selectedIds.value
                // Clicks are disabled while busy; with nothing selected a tap opens the item, but
                // once any item is selected taps toggle selection like long presses.
                Box(
                    Modifier.aspectRatio(0.82f).clip(RoundedCornerShape(20.dp))
                        .combinedClickable(
                            enabled = !busy,
                            onClick = {
                                if (selectedIds.value.isEmpty()) onOpen(item)
                                else toggle(item)
                            },
                            onLongClick = { toggle(item) }
                        )
                ) {
                    // Read inside derivedStateOf so the calculation always compares against this
                    // cell's current id.
                    val thumbnailKey = rememberUpdatedState(item.id)
                    val showThumbnail = remember(item.id, thumbnailLoader) {
                        // Recomputes as layoutInfo changes during scrolling but only recomposes
                        // when the Boolean flips. The index counts every visible grid entry,
                        // header rows included; example: the third of ten visible entries asks
                        // shouldLoad(2, 10).
                        derivedStateOf {
                            val visibleIndex = gridState.layoutInfo.visibleItemsInfo
                                .indexOfFirst { it.key == thumbnailKey.value }
                            // -1 means the cell is not in the visible layout, so it is never
                            // allowed to load.
                            visibleIndex != -1 && thumbnailLoader.shouldLoad(
                                visibleIndex,
                                gridState.layoutInfo.visibleItemsInfo.size
                            )
                        }
                    }
                    VaultThumbnail(
                        item = item,
                        loader = thumbnailLoader,
                        allowLoading = showThumbnail.value
                    )
                    // Darkens the lower part so the white name and icons stay readable over any
                    // thumbnail.
                    Box(
                        Modifier.fillMaxSize().background(
                            Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(0.46f)))
                        )
                    )
                    Text(
                        item.originalName, color = Color.White,
                        maxLines = 1, modifier = Modifier.align(Alignment.BottomStart).padding(10.dp)
                    )
                    if (item.mimeType.startsWith("video/")) Icon(
                        Icons.Default.PlayArrow, null, tint = Color.White,
                        modifier = Modifier.align(Alignment.TopStart).padding(10.dp).size(22.dp)
                    )
                    if (selected) Box(
                        Modifier.fillMaxSize().background(colors.primary.copy(0.24f)),
                        contentAlignment = Alignment.TopEnd
                    ) {
                        Icon(
                            Icons.Default.CheckCircle, null, tint = colors.primary,
                            modifier = Modifier.padding(7.dp).clip(CircleShape)
                                .background(colors.surface.copy(0.95f))
                        )
                    }
                }
            }
        }
        // The click only stores a snapshot filtered from items, not from visible, so selected
        // items hidden by the current filter are included; the dialog then passes that snapshot,
        // not the live selection, to onRestore after clearing restoring.
        if (selectedIds.value.isNotEmpty()) Button(
            onClick = {
                val selectedItems = items.filter { it.id in selectedIds.value }
                restoring.value = selectedItems
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            enabled = !busy, shape = RoundedCornerShape(14.dp)
        ) { Text("Restaurar ${selectedIds.value.size} a Fotos") }
    }
    // Confirmation dialog shown when a restore has been requested.
    restoring.value?.let { selectedItems ->
        AlertDialog(
            onDismissRequest = { restoring.value = null },
            confirmButton = {
                TextButton(onClick = {
                    restoring.value = null
                    onRestore(selectedItems)
                }) {
                    Text("Restaurar")
                }
            },
            dismissButton = { TextButton(onClick = { restoring.value = null }) { Text("Cancelar") } },
            title = { Text("¿Restaurar archivos?") },
            text = {
                Text(
                    "${selectedItems.size} archivos volverán a Fotos y dejarán de estar protegidos en Privado."
                )
            }
        )
    }
}

/**
 * Shows one item's thumbnail, loading it through the loader only while allowLoading is true and no
 * bitmap is held yet.
 */
@Composable
internal fun VaultThumbnail(item: VaultItem, loader: VaultThumbnailLoader, allowLoading: Boolean) {
    // Starts from loader.cached, so an already held bitmap appears with no delay; keyed on id and
    // loader so a new item or loader starts over.
    val bitmap = remember(item.id, loader) { mutableStateOf(loader.cached(item.id)) }
    // Keyed only on id, so a failure mark resets when the cell shows another item.
    val failed = remember(item.id) { mutableStateOf(false) }

    // The effect restarts whenever allowLoading changes. If a cell scrolls out during the 90ms
    // delay, the restart cancels the pending load, so a fast fling does not start loads for cells
    // it only passed.
    LaunchedEffect(item.id, loader, allowLoading) {
        if (!allowLoading || bitmap.value != null) return@LaunchedEffect
        delay(90)
        bitmap.value = loader.load(item)
        // A null result marks the thumbnail failed; a later successful load clears the mark.
        failed.value = bitmap.value == null
    }

    Box(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center
    ) {
        val current = bitmap.value
        if (current != null) {
            Image(
                bitmap = current.asImageBitmap(),
                contentDescription = "Previsualización de ${item.originalName}",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            // Broken image after a failed load; shield while waiting or while loading is not
            // allowed.
            Icon(
                if (failed.value) Icons.Default.BrokenImage else Icons.Default.Shield,
                if (failed.value) "No se pudo cargar la miniatura" else "Miniatura privada",
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
