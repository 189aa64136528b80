/*
 * Outcome of trashing media: done, refused with a reason, or awaiting user consent.
 */
package com.leo.galeria

import androidx.activity.result.IntentSenderRequest

sealed interface MediaTrashResult {
    data object Trashed : MediaTrashResult
    data class NotTrashed(val reason: String) : MediaTrashResult
    data class NeedsConsent(
        val request: IntentSenderRequest
    ) : MediaTrashResult
}
