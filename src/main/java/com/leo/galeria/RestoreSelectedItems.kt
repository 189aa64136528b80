/*
 * Moves each selected vault item back to the public gallery in order, updating the shared progress
 * text and the vault list after every item. Once the loop ends, it refreshes the gallery media,
 * clears the busy state and shows one summary toast.
 */
package com.leo.galeria

import android.content.Context
import android.widget.Toast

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
import kotlinx.coroutines.withContext

// Restores the selected vault items to the gallery one by one in the background and reports partial
// failures.
internal suspend fun restoreSelectedItems(
    selected: List<VaultItem>,
    context: Context,
    vaultIndex: VaultIndex,
    vaultProgress: MutableState<String>,
    vaultCrypto: VaultCrypto,
    hiddenMediaStore: VaultHiddenMediaStore,
    vaultItems: MutableState<List<VaultItem>>,
    scope: CoroutineScope,
    refreshJob: MutableState<Job?>,
    repository: MediaRepository,
    media: MutableState<List<MediaItem>>,
    loading: MutableState<Boolean>,
    vaultBusy: MutableState<Boolean>,
) {
    // Counts items whose restore or unhide threw.
    var failed = 0
    selected.forEachIndexed { idx, item ->
        vaultProgress.value = "Restaurando ${idx + 1} de ${selected.size}"
        val result = withContext(Dispatchers.IO) {
            runCatching {
                vaultCrypto.restoreToGallery(item)
                // Both calls share one runCatching, so unhide runs only if restoreToGallery did
                // not throw.
                hiddenMediaStore.unhide(item)
            }
        }
        if (result.isFailure) failed += 1
        // Reloaded after every item, whatever its outcome, so the list reflects partial progress.
        vaultItems.value = vaultIndex.all()
    }
    // Runs once after all items, not per item, so the gallery is reloaded a single time.
    refreshPublicMedia(scope, refreshJob, context, repository, hiddenMediaStore, media, loading)
    vaultBusy.value = false
    vaultProgress.value = ""
    // With five selected and two failures the message reads "3 restauradas; 2 no se pudieron
    // restaurar". An empty selection leaves failed at zero and gives the success text.
    val message = if (failed == 0) {
        "Restauradas a Fotos"
    } else {
        "${selected.size - failed} restauradas; $failed no se pudieron restaurar"
    }
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}
