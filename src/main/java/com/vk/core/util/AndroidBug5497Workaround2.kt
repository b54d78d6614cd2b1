package com.vk.core.util

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window

/**
 * Makes [content] as tall as the part of [window] the keyboard leaves visible, where the window
 * does not resize for it by itself (full screen windows).
 */
class AndroidBug5497Workaround2(private val window: Window?, private val content: View) : ViewTreeObserver.OnGlobalLayoutListener {

    private val frame = Rect()

    fun start() {
        content.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun stop() {
        content.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val decor = window?.decorView ?: return
        decor.getWindowVisibleDisplayFrame(frame)
        val height = frame.height()
        val params = content.layoutParams ?: return
        if (height > 0 && params.height != height) {
            params.height = height
            content.requestLayout()
        }
    }
}
