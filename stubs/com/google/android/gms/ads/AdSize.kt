// Stand-in for Google Mobile Ads' AdSize (only the standard banner).
package com.google.android.gms.ads

class AdSize private constructor() {
    companion object {
        val BANNER = AdSize()
    }
}
