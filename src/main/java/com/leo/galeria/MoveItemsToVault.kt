/*
 * Moves the selected gallery items into the vault. A busy flag blocks a second run. Each item is
 * ciphered and registered as hidden on IO, while the uris that succeed and the failure messages
 * are collected. Everything then goes to VaultMoveCompletion, which runs after the loop on the
 * main thread.
 */
package com.leo.galeria

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaRepository
import com.leo.galeria.vault.VaultCrypto
import com.leo.galeria.vault.VaultHiddenMediaStore
import com.leo.galeria.vault.VaultIndex
import com.leo.galeria.vault.VaultItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Ciphers the selected gallery items into the vault one by one; a failed item does not stop the
 * rest. VaultMoveCompletion then reports, clears the selection and hides the moved originals.
 */
internal fun moveItemsToVault(
    scope: CoroutineScope,
    vaultBusyState: MutableState<Boolean>,
    vaultProgressState: MutableState<String>,
    vaultCrypto: VaultCrypto,
    hiddenMediaStore: VaultHiddenMediaStore,
    vaultIndex: VaultIndex,
    context: Context,
    hideOriginalAfterVaultImport: (List<Uri>) -> Unit,
    vaultItemsState: MutableState<List<VaultItem>>,
    selectedMediaKeysState: MutableState<Set<String>>,
    showDeleteConfirmState: MutableState<Boolean>,
    refreshJobState: MutableState<Job?>,
    repository: MediaRepository,
    mediaState: MutableState<List<MediaItem>>,
    loadingState: MutableState<Boolean>,
    selectedItems: List<MediaItem>,
) {
    // A call made while a move is running returns at once. The flag is set before launching, so
    // two quick taps cannot start two loops.
    if (vaultBusyState.value) return
    vaultBusyState.value = true
    // Uses the Main dispatcher so the progress text and both lists are handled on the UI thread;
    // only the ciphering moves to IO.
    scope.launch(Dispatchers.Main) {
        val imported = mutableListOf<Uri>()
        val failures = mutableListOf<String>()
        // Items go strictly in order, one at a time, and progress is updated before each.
        selectedItems.forEachIndexed { index, item ->
            VaultProgressUpdate(index, selectedItems, vaultProgressState).execute()
            withContext(Dispatchers.IO) {
                // importUri runs first and its result goes to hide together with the original uri;
                // if importUri throws, hide is never called. Any exception only adds a message,
                // and a null message falls back to a generic text.
                runCatching { hiddenMediaStore.hide(item.uri, vaultCrypto.importUri(item.uri)) }
            }
                .onSuccess { imported += item.uri }
                .onFailure { failures += it.message ?: "archivo no movido" }
        }
        // Runs once after every item, even when all of them failed and imported is empty.
        VaultMoveCompletion(
            vaultIndex, imported, failures, context, hideOriginalAfterVaultImport, vaultItemsState, vaultBusyState,
            vaultProgressState, selectedMediaKeysState, showDeleteConfirmState, scope, refreshJobState, repository,
            hiddenMediaStore, mediaState, loadingState,
        ).execute()
    }
}
