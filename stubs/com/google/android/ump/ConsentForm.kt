// Stand-in for the UMP SDK's ConsentForm (only its dismissal listener is used).
package com.google.android.ump

interface ConsentForm {
    fun interface OnConsentFormDismissedListener { fun onConsentFormDismissed(error: FormError?) }
}
