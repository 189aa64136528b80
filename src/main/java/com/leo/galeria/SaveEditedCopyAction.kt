package com.leo.galeria

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.leo.galeria.editor.ImageIo
import kotlinx.coroutines.CoroutineScope

/** Accion que guarda una copia editada y muestra el resultado al usuario. */
internal class SaveEditedCopyAction(
    private val busy: MutableState<Boolean>,
    private val context: Context,
    private val bitmap: Bitmap,
) {
    /** Guarda el bitmap final en almacenamiento y libera la interfaz al terminar. */
    suspend operator fun invoke(scope: CoroutineScope) {
        // Set before the write, so the interface stays blocked while saving runs.
        busy.value = true
        // A failed save is captured rather than thrown, so busy is always reset below.
        val result = runCatching {
            ImageIo.saveEditedJpeg(context, bitmap)
        }
        if (result.isSuccess) {
            Toast.makeText(context, "Copia editada guardada", Toast.LENGTH_SHORT).show()
        }
        // Failure shows the exception text and stays longer than the success toast.
        result.exceptionOrNull()?.let { error ->
            Toast.makeText(context, "Error al guardar: ${error.message}", Toast.LENGTH_LONG).show()
        }
        busy.value = false
    }
}
