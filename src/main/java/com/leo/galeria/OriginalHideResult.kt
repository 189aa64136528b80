/*
 * Outcome of hiding an original: hidden, not hidden with a reason, or awaiting consent through an
 * IntentSenderRequest.
 */
package com.leo.galeria

import androidx.activity.result.IntentSenderRequest

sealed interface OriginalHideResult {
    data object Hidden : OriginalHideResult
    data class NotHidden(val reason: String) : OriginalHideResult
    data class NeedsConsent(
        val request: IntentSenderRequest
    ) : OriginalHideResult
}
