/*
 * Runs the trash request for a list of items on the IO dispatcher and handles its three outcomes
 * back on the main thread.
 */
package com.leo.galeria

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.runtime.MutableState
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaRepository
import com.leo.galeria.vault.VaultHiddenMediaStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Moves the items to Android's trash. The selection and its prompt end at once; when Android asks
 * the user, its request goes to launcher, whose result reloads the gallery.
 */
internal fun Context.deleteMediaItems(
    launcher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    selectedMediaKeys: MutableState<Set<String>>,
    showDeleteConfirm: MutableState<Boolean>,
    scope: CoroutineScope,
    refreshJob: MutableState<Job?>,
    repository: MediaRepository,
    hiddenMediaStore: VaultHiddenMediaStore,
    media: MutableState<List<MediaItem>>,
    loading: MutableState<Boolean>,
    items: List<MediaItem>,
) {
    // Cleared first, so the UI leaves selection mode even when trashing fails; items was passed in
    // already, so the list stays intact.
    clearSelection(selectedMediaKeys, showDeleteConfirm)
    scope.launch(Dispatchers.Main) {
        // The repository call runs off the main thread; the toasts and launcher.launch then run on
        // Main.
        when (val result = withContext(Dispatchers.IO) { repository.trash(items.map { it.uri }) }) {
            MediaTrashResult.Trashed -> {
                Toast.makeText(this@deleteMediaItems, "${items.size} archivos en la papelera", Toast.LENGTH_SHORT).show()
                // Only the direct success reloads here; the consent path reloads from the
                // launcher's result callback, and NotTrashed only shows its reason.
                refreshPublicMedia(scope, refreshJob, this@deleteMediaItems, repository, hiddenMediaStore, media, loading)
            }
            is MediaTrashResult.NotTrashed -> Toast.makeText(this@deleteMediaItems, result.reason, Toast.LENGTH_LONG).show()
            is MediaTrashResult.NeedsConsent -> launcher.launch(result.request)
        }
    }
}
