package com.leo.galeria

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.leo.galeria.editor.ImageAdjustments
import com.leo.galeria.editor.ImageEnhancer
import kotlinx.coroutines.CoroutineScope

/** Accion que aplica los ajustes actuales del editor a la imagen de origen. */
internal class EditorEnhanceAction(
    private val source: Bitmap,
    private val adjustments: MutableState<ImageAdjustments>,
) {
    /** Devuelve el bitmap con los ajustes aplicados. */
    suspend operator fun invoke(scope: CoroutineScope): Bitmap {
        // Reads the adjustments state at call time, so the values current when invoked are applied
        // to the source.
        return ImageEnhancer.apply(source, adjustments.value)
    }
}
