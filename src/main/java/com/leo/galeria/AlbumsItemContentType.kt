/*
 * Adapts a per-item content-type function to a lookup by item index.
 */
package com.leo.galeria

internal class AlbumsItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
