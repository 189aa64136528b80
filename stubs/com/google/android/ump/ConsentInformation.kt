// Stand-in for the UMP SDK's ConsentInformation.
package com.google.android.ump

import android.app.Activity

/** Ads may be requested once the consent form has been shown; privacy options are required. */
class ConsentInformation internal constructor() {
    internal var formShown = false
    val privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.REQUIRED

    fun canRequestAds(): Boolean = formShown

    /**
     * Reports success at once and ignores params, without the real SDK's network request.
     */
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onConsentInfoUpdateSuccess: OnConsentInfoUpdateSuccessListener,
        onConsentInfoUpdateFailure: OnConsentInfoUpdateFailureListener,
    ) = onConsentInfoUpdateSuccess.onConsentInfoUpdateSuccess()

    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    fun interface OnConsentInfoUpdateSuccessListener { fun onConsentInfoUpdateSuccess() }

    fun interface OnConsentInfoUpdateFailureListener { fun onConsentInfoUpdateFailure(error: FormError) }
}
