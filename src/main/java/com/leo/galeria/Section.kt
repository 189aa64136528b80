/*
 * Defines five fixed sections as an ordered set of constants.
 */
package com.leo.galeria

enum class Section { Gallery, Albums, Favorites, More, Vault }
