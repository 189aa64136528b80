// Stand-in for Google Mobile Ads' banner AdView: a plain view that loads and shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdView(context: Context) : View(context) {
    var adUnitId = ""

    /**
     * The size is ignored here, unlike the real AdView.
     */
    fun setAdSize(adSize: AdSize) {}

    fun loadAd(request: AdRequest) {}
}
