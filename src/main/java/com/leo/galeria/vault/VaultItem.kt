/*
 * Immutable value with generated equality and copy; sourceUri and hiddenSignature default to null
 * when omitted.
 */
package com.leo.galeria.vault

data class VaultItem(
    val id: String,
    val originalName: String,
    val storedName: String,
    val mimeType: String,
    val createdAtMillis: Long,
    val sourceUri: String? = null,
    val hiddenSignature: String? = null,
)
