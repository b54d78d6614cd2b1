package com.vk.core.util

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window

/**
 * Resizes [content] to the part of the window that the soft keyboard leaves visible, for
 * full-screen windows where adjustResize does not work.
 */
class AndroidBug5497Workaround(private val window: Window, private val content: View) {

    private val visible = Rect()

    private val listener = ViewTreeObserver.OnGlobalLayoutListener {
        window.decorView.getWindowVisibleDisplayFrame(visible)
        // The visible frame's bottom is where the keyboard begins, and it becomes the content
        // height: a 2000 px window with an 800 px keyboard gives 1200.
        val height = visible.bottom
        val params = content.layoutParams ?: return@OnGlobalLayoutListener
        // Each requestLayout causes another global layout, so only a changed height may request
        // one.
        if (params.height != height) {
            params.height = height
            content.requestLayout()
        }
    }

    fun start() = window.decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)

    fun stop() = window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
}
