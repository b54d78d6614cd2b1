/*
 * Fades the artist header as its app bar collapses and switches the status bar style.
 * verticalOffset runs from 0 when expanded to minus totalScrollRange when collapsed, so the alpha
 * drops from 1 to 0.
 */
package com.vk.catalog2.core.holders.music.artist

import android.os.Bundle
import android.view.LayoutInflater
import com.google.android.material.appbar.AppBarLayout

internal class OffsetChangedListener(
    private val appBarLayout: AppBarLayout,
    private val vh: MusicArtistPhoneHeaderVh,
    inflater: LayoutInflater,
    savedInstanceState: Bundle?
) : AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        vh.collapsingToolbarLayout?.let { collapsingLayout ->
            if (appBarLayout.totalScrollRange == 0) return
            val paddings = 1.0f
            val height = collapsingLayout.height
            val totalScrollRange = appBarLayout.totalScrollRange
            val scrimVisibleHeightTrigger = collapsingLayout.scrimVisibleHeightTrigger
            // Light while the bar's still-visible scroll part exceeds the scrim trigger, less the
            // collapsing layout's non-scrolling height.
            val isLight =
                (appBarLayout.totalScrollRange + verticalOffset) > (scrimVisibleHeightTrigger - (height - totalScrollRange))
            vh.setStatusBarsColor(this.appBarLayout, isLight)
            // Example: range 300 and offset -150 give -0.5 + 1 = 0.5.
            val alphaValue = verticalOffset.toFloat() / appBarLayout.totalScrollRange.toFloat() + paddings
            vh.iconsAlpha.update(alphaValue)
            vh.headerAlpha.update(alphaValue)
        }
    }
}
