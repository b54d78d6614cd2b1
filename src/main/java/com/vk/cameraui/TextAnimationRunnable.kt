/*
 * Wraps a fade-in of the given text view as a Runnable.
 */
package com.vk.cameraui

import android.widget.TextView

import com.vk.core.extensions.fadeIn

class TextAnimationRunnable(private val textView: TextView) : Runnable {
    override fun run() {
        textView.fadeIn()
    }
}
