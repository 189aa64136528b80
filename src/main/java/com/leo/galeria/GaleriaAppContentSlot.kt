/*
 * Draws the main content area of the gallery app and routes every user action back into shared
 * Compose state. The class holds no state of its own: it is handed grid scroll states, services,
 * activity result launchers and many MutableState holders that the enclosing app owns. On each
 * composition it reads the screen value, and for the home screen the section value, then hands the
 * matching screen its data plus callbacks that write back into those holders. Writing a new value
 * to screen or section recomposes this slot and swaps the shown screen. Vault and delete work runs
 * on the given coroutine scope, guarded by the vaultBusy flag.
 */
package com.leo.galeria

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.fragment.app.FragmentActivity
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaKind
import com.leo.galeria.data.MediaRepository
import com.leo.galeria.vault.PinLock
import com.leo.galeria.vault.VaultCrypto
import com.leo.galeria.vault.VaultHiddenMediaStore
import com.leo.galeria.vault.VaultIndex
import com.leo.galeria.vault.VaultItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Scaffold body of GaleriaApp: shows the current screen, or the selected home section.
internal class GaleriaAppContentSlot(
    private val galleryState: LazyGridState,
    private val context: Context,
    private val albumsState: LazyGridState,
    private val favoritesState: LazyGridState,
    private val pinLock: PinLock,
    private val activity: FragmentActivity,
    private val vaultImportLauncher: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    private val scope: CoroutineScope,
    private val vaultCrypto: VaultCrypto,
    private val hiddenMediaStore: VaultHiddenMediaStore,
    private val vaultIndex: VaultIndex,
    private val repository: MediaRepository,
    private val deleteMediaLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    private val screen: MutableState<Screen>,
    private val section: MutableState<Section>,
    private val media: MutableState<List<MediaItem>>,
    private val searchQuery: MutableState<String>,
    private val mediaFilter: MutableState<MediaFilter>,
    private val loading: MutableState<Boolean>,
    private val favoriteIds: MutableState<Set<Long>>,
    private val gridDensity: MutableState<AppGridDensity>,
    private val showVideoLabels: MutableState<Boolean>,
    private val selectedMediaKeys: MutableState<Set<String>>,
    private val selectedAlbum: MutableState<String?>,
    private val albumDetailState: LazyGridState,
    private val showSettingsDialog: MutableState<Boolean>,
    private val vaultUnlocked: MutableState<Boolean>,
    private val vaultItems: MutableState<List<VaultItem>>,
    private val vaultBusy: MutableState<Boolean>,
    private val vaultProgress: MutableState<String>,
    private val showPinDialog: MutableState<Boolean>,
    private val refreshJob: MutableState<Job?>,
    private val autoPlayVideos: MutableState<Boolean>,
    private val showDeleteConfirm: MutableState<Boolean>,
) {
    // Called as a function from the scaffold content lambda, taking the scaffold insets; because
    // it is composable, each state value read below subscribes this slot to recomposition when
    // that value changes.
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Padding comes before background in the modifier chain, so the three-stop gradient
        // (background, then surfaceVariant at 48% alpha, then background again) fills only the
        // area inside the scaffold insets.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                MaterialTheme.colorScheme.background,
                                MaterialTheme.colorScheme.surfaceVariant
                                    .copy(alpha = 0.48f),
                                MaterialTheme.colorScheme.background,
                            ),
                        ),
                    ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Binding screen.value to current lets each branch read its own fields (items,
            // initialIndex, item, mode, uri) through a smart cast. Every close or back callback
            // below sets Screen.Home, and section is left as it was, so the user returns to the
            // last home tab.
            when (val current = screen.value) {
                // The home screen has no data of its own; what it shows depends entirely on the
                // section value.
                Screen.Home -> {
                    // Gallery, Albums, Favorites, More and Vault are the sections handled here;
                    // changing section.value from elsewhere redraws this block.
                    when (section.value) {
                        Section.Gallery -> {
                            // The list is recomputed on every recomposition from the current query
                            // and filter, so typing in the search field or picking a filter
                            // refreshes the grid right away.
                            val visible =
                                media.value.filteredMedia(searchQuery.value, mediaFilter.value)
                            // Callbacks that only write to MutableState holders are wrapped in
                            // remember with no keys, because the holders are fixed for this
                            // instance and the same lambda can be reused across recompositions.
                            // onOpen is keyed on visible, because it captures that list: without
                            // the key, a tap after the query changes would open the viewer on the
                            // old list. onLongPress replaces any selection with just the pressed
                            // item, while onToggleSelect defers to toggleSelection.
                            GalleryScreen(
                                loading = loading.value,
                                items = visible,
                                favoriteKeys = favoriteIds.value,
                                state = galleryState,
                                density = gridDensity.value,
                                showVideoLabels = showVideoLabels.value,
                                query = searchQuery.value,
                                onQueryChange =
                                    remember {
                                        { query -> searchQuery.value = query }
                                    },
                                selectedFilter = mediaFilter.value,
                                onFilterChange =
                                    remember {
                                        { filter -> mediaFilter.value = filter }
                                    },
                                selectedSet = selectedMediaKeys.value,
                                onToggleSelect =
                                    remember {
                                        { item -> toggleSelection(selectedMediaKeys, item) }
                                    },
                                onLongPress =
                                    remember {
                                        { item -> selectedMediaKeys.value = setOf(item.selectionKey()) }
                                    },
                                onOpen =
                                    remember(visible) {
                                        { item -> screen.value = Screen.Viewer(visible, visible.viewerIndexOf(item)) }
                                    },
                                onEdit =
                                    remember {
                                        { item -> if (item.kind == MediaKind.Image) screen.value = Screen.Editor(item) }
                                    },
                                onToggleFavorite =
                                    remember(context) {
                                        { item -> favoriteIds.value = context.toggleFavorite(favoriteIds.value, item.id) }
                                    },
                            )
                        }
                        // Albums gets the full unfiltered media list, so search query and media
                        // filter do not apply here; the album detail content is built by
                        // albumsContent with its own grid state and the same selection and screen
                        // holders.
                        Section.Albums ->
                            AlbumsScreen(
                                items = media.value,
                                selectedAlbum = selectedAlbum.value,
                                state = albumsState,
                                density = gridDensity.value,
                                onAlbumClick = remember { { album -> selectedAlbum.value = album } },
                                albumContent = albumsContent(albumDetailState, context, media, favoriteIds, gridDensity, showVideoLabels, selectedMediaKeys, screen),
                            )
                        // Shares the search query, filter and selection holders with the gallery,
                        // but uses favoritesState, so each tab keeps its own scroll position.
                        Section.Favorites -> {
                            // Only media that is loaded right now can appear. For example, with
                            // media ids 1, 2, 3 and favorites {2, 5}, the result holds just item
                            // 2, and id 5 is silently left out.
                            val favoriteItems = media.value.filter { it.id in favoriteIds.value }
                            // Favorites are narrowed first and the query and filter applied
                            // second, so both tabs filter the same way.
                            val visible = favoriteItems.filteredMedia(searchQuery.value, mediaFilter.value)
                            // The callbacks match the gallery ones; onOpen is keyed on this tab's
                            // visible list, so the viewer pages through favorites only.
                            GalleryScreen(
                                loading = loading.value,
                                items = visible,
                                favoriteKeys = favoriteIds.value,
                                state = favoritesState,
                                density = gridDensity.value,
                                showVideoLabels = showVideoLabels.value,
                                query = searchQuery.value,
                                onQueryChange =
                                    remember {
                                        { query -> searchQuery.value = query }
                                    },
                                selectedFilter = mediaFilter.value,
                                onFilterChange =
                                    remember {
                                        { filter -> mediaFilter.value = filter }
                                    },
                                selectedSet = selectedMediaKeys.value,
                                onToggleSelect =
                                    remember {
                                        { item -> toggleSelection(selectedMediaKeys, item) }
                                    },
                                onLongPress =
                                    remember {
                                        { item -> selectedMediaKeys.value = setOf(item.selectionKey()) }
                                    },
                                onOpen =
                                    remember(visible) {
                                        { item -> screen.value = Screen.Viewer(visible, visible.viewerIndexOf(item)) }
                                    },
                                onEdit =
                                    remember {
                                        { item -> if (item.kind == MediaKind.Image) screen.value = Screen.Editor(item) }
                                    },
                                onToggleFavorite =
                                    remember(context) {
                                        { item -> favoriteIds.value = context.toggleFavorite(favoriteIds.value, item.id) }
                                    },
                            )
                        }
                        // The actions on this screen mostly move to another Screen value or open
                        // the settings dialog, rather than drawing content here.
                        Section.More ->
                            MoreScreen(
                                items = media.value,
                                favoritesCount = favoriteIds.value.size,
                                onOpenSearch = remember { { screen.value = Screen.Search(searchQuery.value) } },
                                onStartSlideshow =
                                    remember(context) {
                                        {
                                            // The list is built at tap time from media.value, not
                                            // at composition time, so the slideshow uses whatever
                                            // media has loaded when the user starts it; videos are
                                            // left out.
                                            val images = media.value.filter { it.kind == MediaKind.Image }
                                            // With no images, screen is not changed and the user
                                            // stays on the More tab.
                                            if (images.isNotEmpty()) {
                                                // The slideshow always starts at the first image of
                                                // the filtered list.
                                                screen.value = Screen.Slideshow(images, 0)
                                            } else {
                                                // A short toast tells the user there are no photos;
                                                // the message is fixed text.
                                                Toast.makeText(context, "No hay fotos para presentar", Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    },
                                onOpenTrash = remember { { screen.value = Screen.Insights(InsightMode.Trash) } },
                                onOpenDuplicates = remember { { screen.value = Screen.Insights(InsightMode.Duplicates) } },
                                onOpenCleanup = remember { { screen.value = Screen.Insights(InsightMode.Cleanup) } },
                                onOpenSettings = remember { { showSettingsDialog.value = true } },
                            )
                        // The vault screen gets only holders and callbacks; the shown items and
                        // the progress text come from vaultItems and vaultProgress, which the
                        // background work below updates.
                        Section.Vault ->
                            VaultScreen(
                                unlocked = vaultUnlocked.value,
                                items = vaultItems.value,
                                busy = vaultBusy.value,
                                progress = vaultProgress.value,
                                onUnlock =
                                    remember(pinLock, activity) {
                                        {
                                            // Biometrics are tried only once a PIN exists; with no
                                            // PIN the user goes straight to the PIN dialog.
                                            if (pinLock.hasPin) {
                                                // Any biometric error falls back to the PIN dialog
                                                // rather than leaving the vault locked with no way
                                                // in.
                                                activity.tryBiometric(
                                                    onSuccess = { vaultUnlocked.value = true },
                                                    onError = { showPinDialog.value = true },
                                                )
                                            } else {
                                                // showPinDialog is a flag read elsewhere; this
                                                // callback only raises it.
                                                showPinDialog.value = true
                                            }
                                        }
                                    },
                                onImport =
                                    remember(vaultImportLauncher) {
                                        { if (!vaultBusy.value) vaultImportLauncher.launch(arrayOf("image/*", "video/*")) }
                                    },
                                onOpen =
                                    remember(scope, vaultCrypto, context) {
                                        { item ->
                                            if (!vaultBusy.value) {
                                                // busy and the progress text are set synchronously,
                                                // before the coroutine starts, so a second tap in
                                                // the same frame already sees busy true and does
                                                // nothing.
                                                vaultBusy.value = true
                                                // The progress text is in the app's own language,
                                                // like the other user-facing strings in this file.
                                                vaultProgress.value = "Abriendo archivo…"
                                                // The coroutine runs on the scope passed into this
                                                // class, so its lifetime follows that scope, not
                                                // this composable.
                                                scope.launch {
                                                    // Every holder that openVaultItem may need to change
                                                    // is passed in, including section and screen, since
                                                    // opening an item can lead to a different screen.
                                                    // Nothing here sets vaultBusy back to false, so that
                                                    // flag stays true until code elsewhere clears it.
                                                    openVaultItem(
                                                        vaultCrypto = vaultCrypto,
                                                        item = item,
                                                        vaultBusy = vaultBusy,
                                                        vaultProgress = vaultProgress,
                                                        vaultUnlocked = vaultUnlocked,
                                                        section = section,
                                                        screen = screen,
                                                        context = context,
                                                    )
                                                }
                                            }
                                        }
                                    },
                                onRestore =
                                    remember(scope, vaultCrypto, hiddenMediaStore, vaultIndex, context, repository) {
                                        { selected ->
                                            if (!vaultBusy.value) {
                                                // The same busy guard as for opening an item.
                                                // Progress text is not set here; vaultProgress is
                                                // passed on to restoreSelectedItems.
                                                vaultBusy.value = true
                                                // As with opening, the launch happens only after the
                                                // busy flag is set, so repeated restore taps are
                                                // dropped while one is running.
                                                scope.launch {
                                                    // The restore gets the media, loading and refreshJob
                                                    // holders together with the repository, so it can
                                                    // change both the vault list and the main gallery
                                                    // list; the scope is passed too, so the restore code
                                                    // can start further work.
                                                    restoreSelectedItems(
                                                        selected = selected,
                                                        context = context,
                                                        vaultIndex = vaultIndex,
                                                        vaultProgress = vaultProgress,
                                                        vaultCrypto = vaultCrypto,
                                                        hiddenMediaStore = hiddenMediaStore,
                                                        vaultItems = vaultItems,
                                                        scope = scope,
                                                        refreshJob = refreshJob,
                                                        repository = repository,
                                                        media = media,
                                                        loading = loading,
                                                        vaultBusy = vaultBusy,
                                                    )
                                                }
                                            }
                                        }
                                    },
                            )
                    }
                }
                is Screen.Viewer -> {
                    // items and initialIndex come from whichever screen opened the viewer, for
                    // example the filtered gallery list or the whole media list from search and
                    // insights. Lambdas keyed on context are rebuilt only when the context
                    // changes.
                    ViewerScreen(
                        items = current.items,
                        initialIndex = current.initialIndex,
                        favoriteKeys = favoriteIds.value,
                        autoPlayVideos = autoPlayVideos.value,
                        onClose = remember { { screen.value = Screen.Home } },
                        onEdit =
                            remember {
                                { item -> if (item.kind == MediaKind.Image) screen.value = Screen.Editor(item) }
                            },
                        onToggleFavorite =
                            remember(context) {
                                { item -> favoriteIds.value = context.toggleFavorite(favoriteIds.value, item.id) }
                            },
                        onShare = remember(context) { { item -> context.shareMediaItems(listOf(item)) } },
                        onInfo = remember { { item -> screen.value = Screen.Info(item) } },
                        onHide =
                            remember(context, scope, repository, hiddenMediaStore, deleteMediaLauncher) {
                                { item ->
                                    context.deleteMediaItems(
                                        launcher = deleteMediaLauncher,
                                        selectedMediaKeys = selectedMediaKeys,
                                        showDeleteConfirm = showDeleteConfirm,
                                        scope = scope,
                                        refreshJob = refreshJob,
                                        repository = repository,
                                        hiddenMediaStore = hiddenMediaStore,
                                        media = media,
                                        loading = loading,
                                        items = listOf(item),
                                    )
                                    // Home is set as soon as deleteMediaItems returns; the viewer
                                    // does not wait for any result that comes back later through
                                    // deleteMediaLauncher.
                                    screen.value = Screen.Home
                                }
                            },
                    )
                }
                is Screen.Editor ->
                    EditorScreen(
                        item = current.item,
                        onDone = remember { { screen.value = Screen.Home } },
                    )
                is Screen.Info -> {
                    // The item comes from the Info screen value, not from the media list, so the
                    // info shown is the one the screen was opened with.
                    val item = current.item
                    // The callbacks are keyed on current. If one Info screen replaces another in
                    // the same place, say Info(a) then Info(b), an unkeyed remember would keep the
                    // lambda that captured a, and sharing or favoriting would act on the wrong
                    // item.
                    FileInfoScreen(
                        item = item,
                        isFavorite = item.id in favoriteIds.value,
                        onBack = remember { { screen.value = Screen.Home } },
                        onShare = remember(context, current) { { context.shareMediaItems(listOf(current.item)) } },
                        onToggleFavorite = remember(context, current) { { favoriteIds.value = context.toggleFavorite(favoriteIds.value, current.item.id) } },
                        onEdit = remember(current) { { if (current.item.kind == MediaKind.Image) screen.value = Screen.Editor(current.item) } },
                    )
                }
                is Screen.Search -> {
                    // The seed query is only the starting text; media is passed whole and the
                    // search screen filters it itself.
                    AdvancedSearchScreen(
                        media = media.value,
                        favoriteKeys = favoriteIds.value,
                        initialQuery = current.seedQuery,
                        density = gridDensity.value,
                        showVideoLabels = showVideoLabels.value,
                        onBack = remember { { screen.value = Screen.Home } },
                        onOpen =
                            remember {
                                { item ->
                                    val visible = media.value.toList()
                                    // The viewer gets a snapshot of the whole media list taken at
                                    // tap time, not the search results, so swiping moves through
                                    // every item; the start index is where the tapped item sits in
                                    // that full list.
                                    screen.value = Screen.Viewer(visible, visible.viewerIndexOf(item))
                                }
                            },
                        onToggleFavorite = remember(context) { { item -> favoriteIds.value = context.toggleFavorite(favoriteIds.value, item.id) } },
                    )
                }
                is Screen.Slideshow -> SlideshowScreen(current.items, current.initialIndex, onClose = remember { { screen.value = Screen.Home } }, onInfo = remember { { item -> screen.value = Screen.Info(item) } })
                is Screen.Insights ->
                    InsightsScreen(
                        mode = current.mode,
                        items = media.value,
                        favoriteKeys = favoriteIds.value,
                        onBack = remember { { screen.value = Screen.Home } },
                        onOpen = remember { { item -> val visible = media.value.toList(); screen.value = Screen.Viewer(visible, visible.viewerIndexOf(item)) } },
                    )
                is Screen.VaultViewer ->
                    VaultViewerScreen(
                        uri = current.uri,
                        name = current.name,
                        mimeType = current.mimeType,
                        onClose = remember(vaultCrypto) { { vaultCrypto.clearPreviewCache(); screen.value = Screen.Home } },
                    )
            }
        }
    }
}
