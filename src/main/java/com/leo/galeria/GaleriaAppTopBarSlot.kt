/*
 * Builds the Home screen's top bar as a composable function object, choosing its title and wiring
 * each bar action either to shared state or to the helpers moveItemsToVault and
 * refreshPublicMedia. The constructor takes everything those actions need: context, coroutine
 * scope, vault crypto, hidden-media store, vault index, repository and many MutableState holders.
 * The action lambdas only forward these values, so the class's own rules are limited to the title
 * and when refresh is offered. Reading screenState, sectionState and selectedMediaKeysState during
 * composition lets the bar recompose when they change. selectionMode and selectedMediaItems are
 * plain vals, used as given at construction.
 */
package com.leo.galeria

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaRepository
import com.leo.galeria.vault.VaultCrypto
import com.leo.galeria.vault.VaultHiddenMediaStore
import com.leo.galeria.vault.VaultIndex
import com.leo.galeria.vault.VaultItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Each action lambda closes over these constructor values, so its writes land in the same state
 * instances that other composables read.
 */
internal class GaleriaAppTopBarSlot(
    private val selectionMode: Boolean,
    private val context: Context,
    private val selectedMediaItems: List<MediaItem>,
    private val scope: CoroutineScope,
    private val vaultCrypto: VaultCrypto,
    private val hiddenMediaStore: VaultHiddenMediaStore,
    private val vaultIndex: VaultIndex,
    private val repository: MediaRepository,
    private val hideOriginalAfterVaultImport: (List<Uri>) -> Unit,
    private val screenState: MutableState<Screen>,
    private val selectedMediaKeysState: MutableState<Set<String>>,
    private val sectionState: MutableState<Section>,
    private val vaultBusyState: MutableState<Boolean>,
    private val vaultProgressState: MutableState<String>,
    private val vaultItemsState: MutableState<List<VaultItem>>,
    private val showDeleteConfirmState: MutableState<Boolean>,
    private val refreshJobState: MutableState<Job?>,
    private val mediaState: MutableState<List<MediaItem>>,
    private val loadingState: MutableState<Boolean>,
    private val searchQueryState: MutableState<String>,
    private val showSettingsDialogState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val current = screenState.value
        // On other screens this composable emits nothing.
        if (current is Screen.Home) {
            val section = sectionState.value
            val selected = selectedMediaKeysState.value
            // In selection mode the title is the key count plus a label, e.g. three selected keys
            // give "3 seleccionados"; otherwise titleFor derives it from the section and the Home
            // screen value.
            val title = if (selectionMode) "${selected.size} seleccionados" else titleFor(section, current)
            // Refresh is offered only in the Gallery section.
            val canRefresh = section == Section.Gallery

            // Share and lock act on selectedMediaItems rather than on the key set. Delete only
            // sets the confirm flag to true. Search opens Screen.Search seeded with the current
            // searchQueryState text. Settings only raises its dialog flag.
            PremiumTopBar(
                title = title,
                selectionMode = selectionMode,
                canRefresh = canRefresh,
                onShare = {
                    context.shareMediaItems(selectedMediaItems)
                },
                onLock = {
                    moveItemsToVault(
                        scope = scope,
                        vaultBusyState = vaultBusyState,
                        vaultProgressState = vaultProgressState,
                        vaultCrypto = vaultCrypto,
                        hiddenMediaStore = hiddenMediaStore,
                        vaultIndex = vaultIndex,
                        context = context,
                        hideOriginalAfterVaultImport = hideOriginalAfterVaultImport,
                        vaultItemsState = vaultItemsState,
                        selectedMediaKeysState = selectedMediaKeysState,
                        showDeleteConfirmState = showDeleteConfirmState,
                        refreshJobState = refreshJobState,
                        repository = repository,
                        mediaState = mediaState,
                        loadingState = loadingState,
                        selectedItems = selectedMediaItems
                    )
                },
                onDelete = {
                    showDeleteConfirmState.value = true
                },
                onClearSelection = {
                    clearSelection(selectedMediaKeysState, showDeleteConfirmState)
                },
                onSearch = {
                    screenState.value = Screen.Search(searchQueryState.value)
                },
                onRefresh = {
                    refreshPublicMedia(
                        scope = scope,
                        refreshJobState = refreshJobState,
                        context = context,
                        repository = repository,
                        hiddenMediaStore = hiddenMediaStore,
                        mediaState = mediaState,
                        loadingState = loadingState
                    )
                },
                onSettings = {
                    showSettingsDialogState.value = true
                }
            )
        }
    }
}
