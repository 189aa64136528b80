// Stand-in for the device's "AndroidKeyStore" JCA provider, which Robolectric lacks: a KeyStore and an
// AES KeyGenerator taking KeyGenParameterSpec, keys kept in memory for the process.
package com.leo.galeria.standin

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object StandInKeyStore {
    private const val NAME = "AndroidKeyStore"
    private val keys = ConcurrentHashMap<String, SecretKey>()

    /** Registers the provider once per process. */
    fun install() {
        if (Security.getProvider(NAME) != null) return
        Security.addProvider(object : Provider(NAME, "1.0", "Stand-in AndroidKeyStore") {
            init {
                putService(service("KeyStore", NAME) { Store() })
                putService(service("KeyGenerator", "AES") { Generator() })
            }
        })
    }

    private fun Provider.service(type: String, algorithm: String, create: () -> Any) =
        object : Provider.Service(this, type, algorithm, "", null, null) {
            override fun newInstance(constructorParameter: Any?) = create()
        }

    /** Holds only secret keys; there are no certificates. */
    private class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?) =
            keys[alias]?.let(KeyStore::SecretKeyEntry)
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        override fun engineAliases() = Collections.enumeration(keys.keys)
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * No creation date, which AndroidKeyStore records for each entry.
         */
        override fun engineGetCreationDate(alias: String): Date? = null
    }

    /** Generates a random AES key of the spec's size (128 bits by default) under the spec's alias. */
    private class Generator : KeyGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Only the alias and key size are used; purposes, block modes, padding and
            // user-authentication rules that AndroidKeyStore enforces on its keys are ignored.
            spec = params as KeyGenParameterSpec
        }
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("KeyGenParameterSpec required")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("KeyGenParameterSpec required")
        override fun engineGenerateKey(): SecretKey {
            val bytes = ByteArray((spec.keySize.takeIf { it > 0 } ?: 128) / 8)
            SecureRandom().nextBytes(bytes)
            // A plain SecretKeySpec whose getEncoded returns the key bytes, where AndroidKeyStore
            // secret keys return null.
            return SecretKeySpec(bytes, "AES").also { keys[spec.keystoreAlias] = it }
        }
    }
}
