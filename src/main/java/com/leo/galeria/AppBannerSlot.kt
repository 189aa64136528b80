/*
 * Embeds one classic banner view through AndroidView, gated on the consent state.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * A banner once consent allows ads and MobileAds is set up; nothing before that.
 */
@Composable
internal fun AppBannerSlot(adsConsent: AdsConsentState) {
    // Until ready, no view is created and the slot takes no space.
    if (!adsConsent.ready) return
    AndroidView(
        // AdSize.BANNER is 50 dp tall; the slot keeps that height whatever the view asks for.
        modifier = Modifier.fillMaxWidth().height(50.dp),
        factory = { context ->
            AdView(context).apply {
                // The size must be set before loadAd; the factory runs once per view, so the ad
                // loads once while the slot stays composed.
                setAdSize(AdSize.BANNER)
                // Google's public test banner.
                adUnitId = "ca-app-pub-3940256099942544/6300978111"
                loadAd(AdRequest.Builder().build())
            }
        },
    )
}
