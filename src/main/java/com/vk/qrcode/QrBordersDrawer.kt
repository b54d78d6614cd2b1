package com.vk.qrcode

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import com.google.zxing.ResultPoint
import com.vk.camera.Camera1View
import com.vk.core.util.Screen
import com.vk.media.camera.qrcode.CameraQRUtils.QrDetectionResult

/**
 * Outlines a found QR code over the camera preview, scaling its points from frame to view coordinates.
 */
class QrBordersDrawer {

    var border: View? = null
        private set

    fun draw(camera: Camera1View, container: FrameLayout?, points: Array<ResultPoint>?, detection: QrDetectionResult?, active: Boolean) {
        container ?: return
        val view = border ?: View(container.context).apply {
            background = GradientDrawable().apply {
                setStroke(Screen.dp(3), Color.WHITE)
                cornerRadius = Screen.dp(8).toFloat()
            }
            container.addView(this, FrameLayout.LayoutParams(0, 0))
            border = this
        }
        if (!active || detection == null || points.isNullOrEmpty()) {
            view.visibility = View.GONE
            return
        }
        val scaleX = camera.width.toFloat() / detection.frameWidth
        val scaleY = camera.height.toFloat() / detection.frameHeight
        val padding = Screen.dp(16)
        val left = (points.minOf { it.x } * scaleX).toInt() - padding
        val top = (points.minOf { it.y } * scaleY).toInt() - padding
        view.layoutParams = FrameLayout.LayoutParams(
            (points.maxOf { it.x } * scaleX).toInt() + padding - left,
            (points.maxOf { it.y } * scaleY).toInt() + padding - top
        ).apply {
            leftMargin = left
            topMargin = top
        }
        view.visibility = View.VISIBLE
    }
}
