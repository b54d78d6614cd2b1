/*
 * Polls a frame source while the view is attached. A runnable takes one frame, passes it to the
 * listener and then posts itself again 100 ms later. Attaching starts the loop and detaching
 * removes it, so frames flow only while the view is in a window. The frame source lives in the
 * companion, so every instance reads the same one.
 */
package com.vk.camera

import android.content.Context
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.widget.FrameLayout
import com.vk.media.recorder.RecorderBase.RecordingType
import vk.media.camera.frames.Frame
import vk.media.camera.frames.FrameSource
import vk.media.camera.frames.ImageFrameSource

/**
 * The camera preview: while attached it passes each frame of [frameSource] to [frameListener].
 */
class Camera1View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var frameListener: ((Frame) -> Unit)? = null
    var recordingType = RecordingType.ORIGINAL
        private set

    private val frameTask = object : Runnable {
        override fun run() {
            // A null frame is skipped, but the task still reposts itself, so polling goes on until
            // detach.
            frameSource.nextFrame()?.let { frame -> frameListener?.invoke(frame) }
            postDelayed(this, FRAME_INTERVAL_MS)
        }
    }

    fun setRecordingType(type: RecordingType) {
        recordingType = type
    }

    fun onQrCodeFound() {
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posting defers the first frame until the current message is done; each later frame
        // follows FRAME_INTERVAL_MS after the one before.
        post(frameTask)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(frameTask)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val FRAME_INTERVAL_MS = 100L

        /** Where preview frames come from; the device camera in the full app. */
        @JvmStatic
        var frameSource: FrameSource = ImageFrameSource.fromSettings()
    }
}
