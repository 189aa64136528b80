/*
 * Key selector that returns null for every item it is given.
 */
package com.leo.galeria

internal object AlbumsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
