package com.leo.galeria.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint

object ImageEnhancer {
    /** Draws bitmap into a new ARGB bitmap through one color matrix; the source is not changed. */
    fun apply(bitmap: Bitmap, adjustments: ImageAdjustments): Bitmap {
        val c = adjustments.contrast
        // Contrast scales around mid grey (128), brightness then shifts every channel.
        val offset = (1 - c) * 128 + adjustments.brightness * 255
        val matrix = ColorMatrix().apply { setSaturation(adjustments.saturation) }
        matrix.postConcat(
            ColorMatrix(floatArrayOf(c, 0f, 0f, 0f, offset, 0f, c, 0f, 0f, offset, 0f, 0f, c, 0f, offset, 0f, 0f, 0f, 1f, 0f)),
        )
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(bitmap, 0f, 0f, Paint().apply { colorFilter = ColorMatrixColorFilter(matrix) })
        return result
    }
}
