/*
 * Four filter choices: all media, images, videos, or screenshots.
 */
package com.leo.galeria

enum class MediaFilter {
    All,
    Images,
    Videos,
    Screenshots
}
