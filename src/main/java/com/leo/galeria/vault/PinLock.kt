/*
 * Stores a PIN as a salted PBKDF2-HMAC-SHA256 hash in private preferences and checks entered PINs
 * against it. setPin writes a fresh salt and hash together, hasPin reports whether both are
 * present, and verify recomputes the hash with the stored salt.
 */
package com.leo.galeria.vault

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class PinLock(context: Context) {
    private val preferences = context.getSharedPreferences("vault_lock", Context.MODE_PRIVATE)

    /**
     * Both entries must exist, so a salt without a hash still counts as having no PIN.
     */
    val hasPin: Boolean
        get() = preferences.contains(KEY_HASH) && preferences.contains(KEY_SALT)

    fun setPin(pin: String) {
        // The check is on character count, so "12ab" passes even though it is not all digits.
        require(pin.length >= 4) { "La clave debe tener al menos 4 digitos" }
        // A new 16-byte random salt on every call means setting the same PIN twice stores
        // different hashes.
        val salt = ByteArray(16).also(SecureRandom()::nextBytes)
        val hash = derive(pin, salt)
        preferences.edit()
            .putString(KEY_SALT, Base64.encodeToString(salt, Base64.NO_WRAP))
            .putString(KEY_HASH, Base64.encodeToString(hash, Base64.NO_WRAP))
            .apply()
    }

    fun verify(pin: String): Boolean {
        // A missing salt or hash makes every PIN fail instead of throwing.
        val salt = preferences.getString(KEY_SALT, null)?.let { Base64.decode(it, Base64.NO_WRAP) } ?: return false
        val expected = preferences.getString(KEY_HASH, null)?.let { Base64.decode(it, Base64.NO_WRAP) } ?: return false
        return MessageDigest.isEqual(expected, derive(pin, salt))
    }

    private fun derive(pin: String, salt: ByteArray): ByteArray {
        // 120,000 iterations with a 256-bit key length, so the derived hash is 32 bytes.
        val spec = PBEKeySpec(pin.toCharArray(), salt, 120_000, 256)
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
    }

    private companion object {
        const val KEY_SALT = "salt"
        const val KEY_HASH = "hash"
    }
}
