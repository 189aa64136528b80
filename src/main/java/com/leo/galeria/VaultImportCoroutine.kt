/*
 * Imports content URIs into the vault as a suspend block. Each distinct URI is passed to the
 * crypto import and then hidden in the media store, and progress is posted on the main thread.
 * Successful URIs and failure messages are collected, then handed with the shared UI state to one
 * completion step on the main thread.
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
import kotlinx.coroutines.withContext

class VaultImportCoroutine(
    private val uris: List<Uri>,
    private val vaultProgress: MutableState<String>,
    private val vaultCrypto: VaultCrypto,
    private val hiddenMediaStore: VaultHiddenMediaStore,
    private val vaultIndex: VaultIndex,
    private val context: Context,
    private val hideOriginalAfterVaultImport: (List<Uri>) -> Unit,
    private val vaultItems: MutableState<List<VaultItem>>,
    private val vaultBusy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val refreshJob: MutableState<Job?>,
    private val repository: MediaRepository,
    private val media: MutableState<List<MediaItem>>,
    private val loading: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val imported = mutableListOf<Uri>()
        val failures = mutableListOf<String>()
        uris.distinct().forEachIndexed { index, uri ->
            withContext(Dispatchers.Main) {
                VaultImportProgressUpdate(index, uris, vaultProgress).execute()
            }
            // Catching the failure keeps one bad file from stopping the remaining URIs, and hide
            // runs only after a successful import.
            val result = runCatching { vaultCrypto.importUri(uri) }
            result.onSuccess {
                hiddenMediaStore.hide(uri, it)
                imported += uri
            }
            // An exception with no message gets a fixed fallback text, so each failure still adds
            // one entry.
            result.onFailure { failures += it.message ?: "archivo no importado" }
        }
        withContext(Dispatchers.Main) {
            // The qualified scope is the constructor's, not the invoke parameter that shadows it.
            VaultImportCompletion(vaultIndex, imported, failures, context, hideOriginalAfterVaultImport, vaultItems, vaultBusy, vaultProgress, this@VaultImportCoroutine.scope, refreshJob, repository, hiddenMediaStore, media, loading).execute()
        }
    }
}
