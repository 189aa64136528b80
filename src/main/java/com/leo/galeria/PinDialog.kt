/*
 * Shows a dialog that either creates the vault PIN or checks it, keeping the typed digits and any
 * error in local state. The mode is fixed when the dialog first composes, so it stays in create
 * mode even after setPin succeeds.
 */
package com.leo.galeria

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.leo.galeria.vault.PinLock

/**
 * Without a stored PIN the entered one becomes the PIN (PinLock's own error shows when it is too
 * short); with one, the entry must match it. Either way success calls onUnlocked.
 */
@Composable
internal fun PinDialog(pinLock: PinLock, onUnlocked: () -> Unit, onDismiss: () -> Unit) {
    // Remembered once, so the title, the button text and the confirm path cannot switch while the
    // dialog is open.
    val creating = remember { !pinLock.hasPin }
    // The field keeps only digit characters, and every edit clears the error shown below it.
    var pin by remember { mutableStateOf("") }
    // Null means no error. A non-null value marks the field as an error and becomes its supporting
    // text.
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (creating) "Crea una clave" else "Clave del privado") },
        text = {
            OutlinedTextField(
                value = pin,
                onValueChange = { pin = it.filter(Char::isDigit); error = null },
                label = { Text("Clave") },
                singleLine = true,
                isError = error != null,
                supportingText = error?.let { { Text(it) } },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            )
        },
        confirmButton = {
            TextButton({
                if (creating) {
                    // setPin rejects a PIN by throwing, and its message becomes the error. If that
                    // message is null, error stays null and nothing is shown. onUnlocked runs only
                    // on success.
                    runCatching { pinLock.setPin(pin) }.onSuccess { onUnlocked() }.onFailure { error = it.message }
                } else if (pinLock.verify(pin)) {
                    onUnlocked()
                } else {
                    // This stays under the field until the next edit clears it.
                    error = "Clave incorrecta"
                }
            }) { Text(if (creating) "Guardar" else "Entrar") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Cancelar") } },
    )
}
