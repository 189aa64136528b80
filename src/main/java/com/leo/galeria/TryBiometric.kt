package com.leo.galeria

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Asks for a fingerprint or face. Without usable biometrics, and on any error or on "Usar clave",
 * onError runs so the caller can fall back to the PIN.
 */
internal fun FragmentActivity.tryBiometric(onSuccess: () -> Unit, onError: () -> Unit) {
    if (BiometricManager.from(this).canAuthenticate(BIOMETRIC_WEAK) != BiometricManager.BIOMETRIC_SUCCESS) {
        onError()
        return
    }
    val callback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = onError()
    }
    BiometricPrompt(this, ContextCompat.getMainExecutor(this), callback).authenticate(
        BiometricPrompt.PromptInfo.Builder()
            .setTitle("Desbloquear privado")
            .setNegativeButtonText("Usar clave")
            .setAllowedAuthenticators(BIOMETRIC_WEAK)
            .build(),
    )
}
