// Stand-in for the UMP SDK's FormError.
package com.google.android.ump

/**
 * Has only a message, no error code, unlike UMP's FormError.
 */
class FormError(val message: String)
