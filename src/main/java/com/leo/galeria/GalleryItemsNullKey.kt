/*
 * A key function that returns null for every item it gets.
 */
package com.leo.galeria

object GalleryItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
