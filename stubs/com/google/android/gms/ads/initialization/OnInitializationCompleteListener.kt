// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (without the status argument).
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}
