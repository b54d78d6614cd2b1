/*
 * Turns a raw YUV camera frame into a preview thumbnail on whatever thread runs the Callable. The
 * bytes become a bitmap, which is rotated, scaled to the presenter's preview size and then given
 * rounded corners.
 */
package com.vk.cameraui

import android.graphics.Bitmap

import vk.media.camera.frames.Frame
import vk.media.camera.frames.FrameUtils

import com.vk.core.util.BitmapUtils
import com.vk.core.util.Screen

import java.util.concurrent.Callable

class BitmapFrameCallable(val width: Int, val height: Int, val data: ByteArray, val rotation: Int) : Callable<Bitmap?> {
    override fun call(): Bitmap? {
        val frame = Frame()
        frame.setYuv(true)
        frame.setSize(width, height)
        frame.setData(data)
        val bmp = FrameUtils.toBitmap(frame)
        val rotated = BitmapUtils.rotate(bmp, rotation, false)
        // Fit the frame into the presenter's preview size
        val scaled = BitmapUtils.scale(rotated, CameraUIPresenter.previewWidth, CameraUIPresenter.previewHeight)
        // The corner radius is 4 dp, converted to pixels for the current screen.
        return BitmapUtils.roundCorners(scaled, Screen.dp(4))
    }
}
