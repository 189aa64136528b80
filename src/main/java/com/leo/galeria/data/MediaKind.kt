/*
 * Distinguishes the two kinds of media item: images and videos.
 */
package com.leo.galeria.data

enum class MediaKind { Image, Video }
