/*
 * Asks before trashing; the caller decides what confirming does.
 */
package com.leo.galeria

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
internal fun DeleteConfirmDialog(count: Int, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside or pressing back calls onDismiss, the same as Cancel; the count is shown as
    // given, even when it is zero.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Borrar $count archivos") },
        text = { Text("Se moveran a la papelera de Android.") },
        confirmButton = { TextButton(onConfirm) { Text("Mover a la papelera") } },
        dismissButton = { TextButton(onDismiss) { Text("Cancelar") } },
    )
}
