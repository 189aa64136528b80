/*
 * Binds one media item to an open callback, callable with no arguments.
 */
package com.leo.galeria

import com.leo.galeria.data.MediaItem

class OpenItemAction(
    private val onOpen: (MediaItem) -> Unit,
    private val item: MediaItem
) : () -> Unit {

    override fun invoke() {
        onOpen(item)
    }
}
