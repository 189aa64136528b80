/*
 * Wraps decryption of one vault item as a suspend function value, so any exception from
 * decryptToCache comes back as a failed Result instead of being thrown.
 */
package com.leo.galeria

import android.net.Uri
import com.leo.galeria.vault.VaultCrypto
import com.leo.galeria.vault.VaultItem
import kotlinx.coroutines.CoroutineScope

private class DecryptVaultItemLambda(
    private val vaultCrypto: VaultCrypto,
    private val item: VaultItem,
) : suspend (CoroutineScope) -> Result<Uri?> {
    override suspend fun invoke(scope: CoroutineScope): Result<Uri?> = runCatching {
        vaultCrypto.decryptToCache(item)
    }
}
