/*
 * Binds one media item to a favorite callback, callable with no arguments.
 */
package com.leo.galeria

import com.leo.galeria.data.MediaItem

class FavoriteItemAction(
    private val onFavorite: (MediaItem) -> Unit,
    private val item: MediaItem
) : () -> Unit {

    override fun invoke() {
        onFavorite(item)
    }
}
