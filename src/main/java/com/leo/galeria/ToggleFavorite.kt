package com.leo.galeria

import android.content.Context

internal const val SETTINGS_PREFS = "galeria_settings"
internal const val FAVORITE_IDS_KEY = "favorite_ids"

/**
 * Adds or removes id and stores the new set, so favorites survive a restart.
 */
internal fun Context.toggleFavorite(favoriteIds: Set<Long>, id: Long): Set<Long> {
    val updated = if (id in favoriteIds) favoriteIds - id else favoriteIds + id
    getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE).edit()
        .putStringSet(FAVORITE_IDS_KEY, updated.map(Long::toString).toSet())
        .apply()
    return updated
}
