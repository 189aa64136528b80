/*
 * Maps a grid index to the content type of the item there.
 */
package com.leo.galeria

class GalleryItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
