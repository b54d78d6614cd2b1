package com.vk.catalog2.core.holders.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.vk.catalog2.core.blocks.UIBlock

/**
 * The [headers] of a catalog screen above its [content]; they scroll away as the content scrolls
 * down and come back as it scrolls up.
 */
class HidingToolbarVh(private val headers: List<CatalogViewHolder>, private val content: CatalogViewHolder) : CatalogViewHolder {

    private var appBar: AppBarLayout? = null
    private var toolbarView: View? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = CoordinatorLayout(inflater.context)
        val bar = AppBarLayout(inflater.context)
        // Only the first header's view is kept as the toolbar, because later headers never replace
        // a set value.
        headers.forEach { vh ->
            bar.addView(vh.createView(inflater, bar, savedInstanceState).also { toolbarView = toolbarView ?: it }, AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Each header scrolls off with the content and comes back as soon as the content
                // scrolls up, not only at its top.
                scrollFlags = HIDING
            })
        }
        root.addView(bar, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(content.createView(inflater, root, savedInstanceState), CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            // This behavior places the content below the bar and feeds the content's scrolling to
            // it. Without it the content would lie under the headers and they would never hide.
            behavior = AppBarLayout.ScrollingViewBehavior()
        })
        appBar = bar
        return root
    }

    override fun bind(block: UIBlock) = content.bind(block)

    fun showToolbar(show: Boolean, animate: Boolean) {
        // Does nothing before createView, while there is no bar.
        appBar?.setExpanded(show, animate)
    }

    /** Shows or hides the first header, the screen's toolbar, with the bar expanded. */
    fun setToolbarVisible(visible: Boolean, animate: Boolean) {
        toolbarView?.visibility = if (visible) View.VISIBLE else View.GONE
        // The bar is expanded so that a toolbar just made visible is not left scrolled off.
        showToolbar(true, animate)
    }

    /** Whether the headers scroll away with the content or stay in place. */
    fun setHidingEnabled(enabled: Boolean) {
        val bar = appBar ?: return
        (0 until bar.childCount).forEach { (bar.getChildAt(it).layoutParams as AppBarLayout.LayoutParams).scrollFlags = if (enabled) HIDING else 0 }
        // A bar collapsed while hiding was on would stay collapsed, so it is opened at once.
        if (!enabled) bar.setExpanded(true, false)
    }

    /** The bar is laid out anew, as the screen's width changed. */
    fun onConfigurationChanged() {
        appBar?.requestLayout()
    }

    override fun release() {
        headers.forEach { it.release() }
        content.release()
    }

    override fun onDestroy() {
        headers.forEach { it.onDestroy() }
        content.onDestroy()
    }

    private companion object {
        const val HIDING = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
    }
}
