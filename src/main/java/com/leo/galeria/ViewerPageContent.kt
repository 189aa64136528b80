/*
 * Draws one pager page from the media list. Video items go to VideoPage, which is told whether
 * this page is the pager's current page and whether auto-play is on. Every other kind is loaded
 * from its uri as an image scaled to fit the page. As a composable function object, it can be
 * handed directly to a pager as its page content.
 */
package com.leo.galeria

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.leo.galeria.data.MediaItem
import com.leo.galeria.data.MediaKind

class ViewerPageContent(
    private val items: List<MediaItem>,
    private val pagerState: PagerState,
    private val autoPlayVideos: Boolean,
) : @Composable (PagerScope, Int) -> Unit {
    @Composable
    override fun invoke(
        pagerScope: PagerScope,
        page: Int,
    ) {
        // A page number outside the bounds of items throws here.
        val item = items[page]
        if (item.kind == MediaKind.Video) {
            VideoPage(
                item,
                page == pagerState.currentPage,
                autoPlayVideos,
                Modifier.fillMaxSize(),
            )
        } else {
            AsyncImage(
                model = item.uri,
                contentDescription = item.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
    }
}
