/*
 * Applies the result of an import into the vault to UI state. It reloads the vault list, clears
 * the busy flag and progress text, and refreshes the public gallery. Then it reports the outcome
 * in a toast. Of the failure list, only the count is used.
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
 * Finishes vault import work.
 */
class VaultImportCompletion(
    private val vaultIndex: VaultIndex,
    private val importedUris: List<Uri>,
    private val failures: List<String>,
    private val context: Context,
    private val hideOriginalAfterVaultImport: (List<Uri>) -> Unit,
    private val vaultItems: MutableState<List<VaultItem>>,
    private val vaultBusy: MutableState<Boolean>,
    private val vaultProgress: MutableState<String>,
    private val scope: CoroutineScope,
    private val refreshJob: MutableState<Job?>,
    private val repository: MediaRepository,
    private val hiddenMediaStore: VaultHiddenMediaStore,
    private val media: MutableState<List<MediaItem>>,
    private val loading: MutableState<Boolean>
) {
    fun execute() {
        // The whole index is read again, so the list matches what the index now holds.
        vaultItems.value = vaultIndex.all()
        vaultBusy.value = false
        vaultProgress.value = ""
        refreshPublicMedia(scope, refreshJob, context, repository, hiddenMediaStore, media, loading)
        // There are three outcomes. With 3 URIs and 0 failures, a short toast appears. With 3 URIs
        // and 1 failure, the toast reads "3 cifrados, 1 fallaron". With no URIs, the toast reports
        // a failure.
        if (importedUris.isNotEmpty() && failures.isEmpty()) {
            Toast.makeText(context, "${importedUris.size} archivos cifrados en privado", Toast.LENGTH_SHORT).show()
            // Originals are hidden only for URIs that were imported.
            hideOriginalAfterVaultImport(importedUris)
        } else if (importedUris.isNotEmpty()) {
            Toast.makeText(context, "${importedUris.size} cifrados, ${failures.size} fallaron", Toast.LENGTH_LONG).show()
            hideOriginalAfterVaultImport(importedUris)
        } else {
            // Nothing was imported, so hideOriginalAfterVaultImport is not called.
            Toast.makeText(context, "No se pudo importar ningun archivo", Toast.LENGTH_LONG).show()
        }
    }
}
