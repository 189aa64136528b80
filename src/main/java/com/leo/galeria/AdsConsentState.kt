/*
 * Tracks ad consent through the User Messaging Platform and exposes Compose state saying whether
 * privacy options must be offered, whether ads may be requested, and whether ads are ready. Call
 * start first. Once allowed is true, initializeIfAllowed starts MobileAds. Every callback funnels
 * through update to refresh the flags.
 */
package com.leo.galeria

import android.app.Activity
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

class AdsConsentState(
    private val activity: Activity
) {
    private val consent = UserMessagingPlatform.getConsentInformation(activity)
    private var initializing = false
    private var initialized = false

    var privacyRequired by mutableStateOf(false)
        private set
    var allowed by mutableStateOf(false)
        private set
    var ready by mutableStateOf(false)
        private set

    fun start() {
        consent.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            {
                // The form is shown only when the platform requires it, and the listener runs in
                // either case, so update always follows.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
                    if (error != null) Log.w("XgaleryAds", "Consent form: ${error.message}")
                    update()
                }
            },
            { error ->
                Log.w("XgaleryAds", "Consent update: ${error.message}")
                update()
            }
        )
        // Reads the current consent status immediately, without waiting for either callback.
        update()
    }

    private fun update() {
        privacyRequired = consent.privacyOptionsRequirementStatus ==
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
        allowed = consent.canRequestAds()
        // Requires both consent and finished SDK initialization, so ready stays false until the
        // MobileAds completion callback runs.
        ready = allowed && initialized
    }

    fun initializeIfAllowed() {
        // Prevents starting initialization twice. Because initializing is never reset, later calls
        // after success also return here.
        if (!allowed || initializing) return
        initializing = true
        // MobileAds initialization runs off the main thread; the result is applied back on the UI thread
        Thread {
            MobileAds.initialize(activity.applicationContext) {
                activity.runOnUiThread {
                    initialized = true
                    update()
                }
            }
        }.start()
    }

    fun showPrivacyOptions() {
        // Hides ads while the form is open, and update recomputes ready once the form closes.
        ready = false
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { error ->
            if (error != null) Log.w("XgaleryAds", "Privacy options: ${error.message}")
            update()
        }
    }
}
