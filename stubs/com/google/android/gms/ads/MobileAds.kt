// Stand-in for Google Mobile Ads' MobileAds (not served by any registry here).
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/** Initialization completes at once. */
object MobileAds {
    fun initialize(context: Context, listener: OnInitializationCompleteListener) = listener.onInitializationComplete()
}
