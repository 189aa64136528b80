package com.leo.galeria.editor

/**
 * Editor adjustments; the defaults leave the image unchanged. Brightness is an offset from -1 to 1
 * of the full channel range, contrast and saturation are factors where 1 is neutral.
 */
data class ImageAdjustments(
    val brightness: Float = 0f,
    val contrast: Float = 1f,
    val saturation: Float = 1f,
)
