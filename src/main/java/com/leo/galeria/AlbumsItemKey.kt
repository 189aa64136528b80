/*
 * Adapts a per-item key function to a lookup by item index.
 */
package com.leo.galeria

internal class AlbumsItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
