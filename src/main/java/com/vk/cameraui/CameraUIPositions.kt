package com.vk.cameraui

import android.view.View
import com.vk.extensions.animateVisibility

/**
 * Places the camera screen's panels clear of the status and navigation bars.
 */
class CameraUIPositionsImpl(private val topInset: Int, private val bottomInset: Int, private val editor: () -> StoryEditorView? = { null }) {

    fun getEditorView() = editor()

    fun setQrMainPanel(view: View?) = top(view)

    fun setQrTabs(view: View?) = bottom(view)

    fun setQrSwitchButton(view: View?) = top(view)

    fun setQrFlashButton(view: View?) = top(view)

    fun setQrBottomPanel(view: View?) = bottom(view)

    // translationY is set, not added, so repeated calls don't stack. Top panels move down by the
    // top inset.
    private fun top(view: View?) {
        view?.translationY = topInset.toFloat()
    }

    // Bottom panels move up by the bottom inset. With a zero inset the view goes back to its
    // laid-out position.
    private fun bottom(view: View?) {
        view?.translationY = -bottomInset.toFloat()
    }
}

/**
 * Animations shared by the camera screen's parts.
 */
object CameraUIPositions {

    /** Fades [view], a part of [parent], in or out. */
    fun animateView(parent: View, view: View?, visible: Boolean) {
        // The view fades only while it is attached and its parent is visible; otherwise its
        // visibility changes at once. A null view is ignored.
        if (view?.parent != null && parent.visibility == View.VISIBLE) view.animateVisibility(visible) else view?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}

/** Fades [content] out when [hide], else in, then runs [end]. */
internal fun View.animateContent(content: View, hide: Boolean, end: () -> Unit) {
    // Cancelled first so an earlier fade stops where it is and its end action doesn't run. The new
    // fade then takes 200 ms.
    content.animate().cancel()
    content.animate().alpha(if (hide) 0f else 1f).setDuration(200L).withEndAction(end).start()
}
