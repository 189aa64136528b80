/*
 * Applies the result of moving gallery media into the vault. It reloads the vault list, resets the
 * busy flag and progress text, and clears the media selection and delete prompt. Then it refreshes
 * the public gallery and reports the outcome in a toast. Only the count of failures is shown.
 */
package com.leo.galeria

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaRepository
import com.leo.galeria.vault.VaultHiddenMediaStore
import com.leo.galeria.vault.VaultIndex
import com.leo.galeria.vault.VaultItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Finishes media move-to-vault work.
 */
class VaultMoveCompletion(
    private val vaultIndex: VaultIndex,
    private val importedUris: List<Uri>,
    private val failures: List<String>,
    private val context: Context,
    private val hideOriginalAfterVaultImport: (List<Uri>) -> Unit,
    private val vaultItems: MutableState<List<VaultItem>>,
    private val vaultBusy: MutableState<Boolean>,
    private val vaultProgress: MutableState<String>,
    private val selectedMediaKeys: MutableState<Set<String>>,
    private val showDeleteConfirm: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val refreshJob: MutableState<Job?>,
    private val repository: MediaRepository,
    private val hiddenMediaStore: VaultHiddenMediaStore,
    private val media: MutableState<List<MediaItem>>,
    private val loading: MutableState<Boolean>
) {
    fun execute() {
        // Reading the full index keeps the vault list in step with its stored state.
        vaultItems.value = vaultIndex.all()
        vaultBusy.value = false
        vaultProgress.value = ""
        // The selection is cleared whatever the outcome, including when nothing was moved.
        clearSelection(selectedMediaKeys, showDeleteConfirm)
        refreshPublicMedia(scope, refreshJob, context, repository, hiddenMediaStore, media, loading)
        // With 2 URIs and 0 failures, a short toast appears. With 2 URIs and 3 failures, the toast
        // reads "2 movidos, 3 fallaron". Both cases hide the moved originals.
        if (importedUris.isNotEmpty() && failures.isEmpty()) {
            Toast.makeText(context, "${importedUris.size} archivos movidos a privado", Toast.LENGTH_SHORT).show()
            hideOriginalAfterVaultImport(importedUris)
        } else if (importedUris.isNotEmpty()) {
            Toast.makeText(context, "${importedUris.size} movidos, ${failures.size} fallaron", Toast.LENGTH_LONG).show()
            hideOriginalAfterVaultImport(importedUris)
        } else {
            // No URI was moved, so no original is hidden.
            Toast.makeText(context, "No se pudo mover al privado", Toast.LENGTH_LONG).show()
        }
    }
}
