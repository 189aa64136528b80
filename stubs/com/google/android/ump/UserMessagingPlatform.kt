// Stand-in for Google's User Messaging Platform SDK entry point (not served by any registry here).
package com.google.android.ump

import android.app.Activity
import android.content.Context

/** Answers as in a region where consent is asked: the consent form is shown once and grants consent. */
object UserMessagingPlatform {
    private val consent = ConsentInformation()

    fun getConsentInformation(context: Context): ConsentInformation = consent

    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        consent.formShown = true
        listener.onConsentFormDismissed(null)
    }

    /**
     * Shows nothing and reports dismissal at once, leaving consent unchanged.
     */
    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) =
        listener.onConsentFormDismissed(null)
}
