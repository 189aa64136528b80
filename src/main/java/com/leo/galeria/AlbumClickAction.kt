/*
 * Binds one album name to a selection callback for use as a click handler.
 */
package com.leo.galeria

internal class AlbumClickAction(private val onSelectAlbum: (String) -> Unit, private val album: String) : () -> Unit {
    override fun invoke() {
        onSelectAlbum(album)
    }
}
