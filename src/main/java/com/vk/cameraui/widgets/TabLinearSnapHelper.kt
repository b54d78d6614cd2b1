/*
 * Snaps a horizontal RecyclerView so that a child sits at its center. It can also scroll
 * programmatically to an adapter position or to an attached child. attachToRecyclerView must run
 * first, because it builds the Scroller and the single LinearSmoothScroller that createScroller
 * hands out for every smooth scroll. snapToCenter raises the snapping flag; onTargetFound then
 * uses the flag to pick a duration formula and clears it.
 */
package com.vk.cameraui.widgets

import android.util.DisplayMetrics
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import android.widget.Scroller
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen

class TabLinearSnapHelper : LinearSnapHelper() {
    private var recyclerView: RecyclerView? = null
    private var smoothScroller: LinearSmoothScroller? = null
    private var interpolator: Interpolator? = null
    private var scroller: Scroller? = null
    /**
     * When true, the next onTargetFound takes its duration from speedPerPixel instead of
     * deceleration timing.
     */
    private var snapping = false

    companion object {
        /**
         * Used as the min and max bound of the fling's final position in calculateScrollDistance.
         */
        private val maxFlingVelocity = Screen.dp(555f)
    }

    /**
     * Returns null when no children are attached, and it needs recyclerView to be set.
     */
    private fun findCenterView(layoutManager: RecyclerView.LayoutManager, offset: Int): View? {
        val childCount = layoutManager.childCount
        if (childCount == 0) return null

        val centerChild = recyclerView!!.width / 2

        var closestChild: View? = null
        var min = java.lang.Float.MAX_VALUE
        var closestDistanceToCenter: Float
        var i = 0
        while (i < childCount) {
            // Each child's center is shifted left by offset / 35. Example: with a width of 1080
            // the center is 540, and offset 350 shifts by 10, so a child centered at 550 scores 0.
            val child = layoutManager.getChildAt(i)
            if (child != null) {
                // half width uses integer division
                closestDistanceToCenter = Math.abs(child.x + child.width / 2 - offset.toFloat() / 35f - centerChild.toFloat())

                // Strict less-than keeps the earliest child when two children tie.
                if (closestDistanceToCenter < min) {
                    min = closestDistanceToCenter
                    closestChild = child
                }
            }
            i += 1
        }
        return closestChild
    }

    /**
     * Returns true without scrolling when there is no layout manager. If no child is attached,
     * centerChild!! throws.
     */
    fun snapToCenter(dx: Int): Boolean {
        snapping = true
        val layoutManager = recyclerView?.layoutManager ?: return true
        val centerChild = findCenterView(layoutManager, dx)
        val one = layoutManager.getPosition(centerChild!!)
        return smoothScrollToPosition(one)
    }

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        val rv = this.recyclerView ?: return

        // This Scroller is used only to simulate flings in calculateScrollDistance.
        scroller = Scroller(rv.context, DecelerateInterpolator())

        smoothScroller = object : LinearSmoothScroller(rv.context) {
            private var speedPerPixel: Float = 0.toFloat()

            init {
                // Example: at 480 dpi, speedPerPixel = 100 / 480 ≈ 0.2083.
                speedPerPixel = calculateSpeedPerPixel(this@TabLinearSnapHelper.recyclerView!!.context.resources.displayMetrics)
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return 100f / displayMetrics.densityDpi
            }

            override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
                val recycler = this@TabLinearSnapHelper.recyclerView ?: return
                val layoutManager = recycler.layoutManager ?: return
                val snapDistance = calculateDistanceToFinalSnap(layoutManager, targetView)!!
                val dx = snapDistance[0]
                var time: Int
                if (snapping) {
                    // Example: with dx 300 at 480 dpi, (300 * 0.2083).toInt() = 62, and 62 * 10 =
                    // 620 ms; the product is truncated before it is multiplied by 10.
                    time = Math.abs((dx * speedPerPixel).toInt() * 10)
                } else {
                    val absDx = Math.max(Math.abs(dx), 0)
                    time = calculateTimeForDeceleration(absDx * 1)
                }

                // Clearing the flag here makes later scrolls use deceleration timing unless
                // snapToCenter is called again.
                snapping = false

                interpolator = OvershootInterpolator(0.3f)

                // A minimum of 350 ms keeps short snaps visible.
                if (time < 350) time = 350
                action.update(dx, 0, time, interpolator)
            }
        }
    }

    fun smoothScrollToPosition(position: Int): Boolean {
        val layoutManager = recyclerView?.layoutManager ?: return true
        // Throws if attachToRecyclerView was never given a non-null view, since smoothScroller is
        // still null then.
        val scroller = createScroller(layoutManager)!!
        scroller.targetPosition = position
        layoutManager.startSmoothScroll(scroller)
        return true
    }

    /**
     * position indexes the attached children, not adapter positions. The jump is instant and is
     * skipped when no child exists at that index.
     */
    fun scrollToChildAt(position: Int): Boolean {
        val layoutManager = recyclerView?.layoutManager ?: return true
        val targetView = layoutManager.getChildAt(position)
        if (targetView != null) {
            val snapDistance = calculateDistanceToFinalSnap(layoutManager, targetView)!!
            val dx = snapDistance[0]
            recyclerView!!.scrollBy(dx, 0)
        }
        return true
    }

    override fun calculateScrollDistance(velocityX: Int, velocityY: Int): IntArray {
        val scroller = scroller!!
        // The fling starts at the origin, so the final x and y are the distance, clamped to
        // ±maxFlingVelocity.
        scroller.fling(
                0, 0, // startX, startY
                velocityX, velocityY, // velocityX, velocityY
                -maxFlingVelocity, maxFlingVelocity, // minX, maxX
                -maxFlingVelocity, maxFlingVelocity)  // minY, maxY
        return intArrayOf(scroller.finalX, scroller.finalY)
    }

    override fun createScroller(layoutManager: RecyclerView.LayoutManager): LinearSmoothScroller? {
        return smoothScroller
    }
}
