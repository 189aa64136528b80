/*
 * Reloads the public media list. It cancels the previous reload job, marks loading, then loads
 * from the repository on IO and drops every item the hidden store holds. The new job is kept in
 * refreshJobState so the next call can cancel it.
 */
package com.leo.galeria

import android.content.Context
import android.widget.Toast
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
 * Reloads the gallery off the main thread, leaving out media kept in the vault. A reload still
 * running is cancelled, so the newest one wins.
 */
internal fun refreshPublicMedia(
    scope: CoroutineScope,
    refreshJobState: MutableState<Job?>,
    context: Context,
    repository: MediaRepository,
    hiddenMediaStore: VaultHiddenMediaStore,
    mediaState: MutableState<List<MediaItem>>,
    loadingState: MutableState<Boolean>,
) {
    // Cancelling the old job first keeps an older load from writing its list after a newer one.
    refreshJobState.value?.cancel()
    loadingState.value = true
    // Main, so the work after the IO step (states, toast) runs on the main thread whatever the
    // scope's own dispatcher is.
    refreshJobState.value = scope.launch(Dispatchers.Main) {
        // Any failure from either the hidden-store read or the load is captured here as a Result
        // instead of being thrown.
        val result = withContext(Dispatchers.IO) {
            runCatching {
                // The hidden set is read before the load; any loaded item it contains is left out.
                val hidden = hiddenMediaStore.all()
                repository.load().filterNot(hidden::contains)
            }
        }
        // On failure the previous list stays in mediaState, and only a toast reports the message.
        result.onSuccess { mediaState.value = it }
            .onFailure { Toast.makeText(context, "No se pudieron leer los archivos: ${it.message}", Toast.LENGTH_LONG).show() }
        // The loading flag is cleared after either outcome.
        loadingState.value = false
    }
}
