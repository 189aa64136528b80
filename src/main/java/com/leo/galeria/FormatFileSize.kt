/*
 * Divides by 1024 per step: 5242880 bytes is 5120 KB, so the loop moves on and returns "5.0 MB".
 */
package com.leo.galeria

import java.util.Locale

/** Bytes below 1 KB as is, larger sizes in KB, MB or GB with one decimal (1536 gives "1.5 KB"). */
fun formatFileSize(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    var value = bytes / 1024.0
    for (unit in listOf("KB", "MB")) {
        if (value < 1024) return String.format(Locale.US, "%.1f %s", value, unit)
        value /= 1024
    }
    return String.format(Locale.US, "%.1f GB", value)
}
