/*
 * The arc's length comes from the drawable level or a fixed quarter, and its angle from the time
 * since start. While the drawable is running with rotation on, each draw asks for the next one, so
 * the spin continues as long as the drawable is drawn. startedAt is also the running flag: start
 * sets it and stop clears it.
 */
package com.vk.core.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import androidx.annotation.ColorInt

/**
 * A round progress indicator: an arc over a track. With [followLevel] the arc shows the drawable's
 * level (a ProgressBar's progress), otherwise a quarter arc; while running, the arc spins.
 */
class CircularProgressDrawable(private val followLevel: Boolean) : Drawable(), Animatable {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val oval = RectF()
    private var trackVisible = true
    private var rotationEnabled = true
    /**
     * -1 means stopped; otherwise it holds the uptime at start.
     */
    private var startedAt = -1L

    fun setColor(@ColorInt trackColor: Int, @ColorInt arcColor: Int) {
        trackPaint.color = trackColor
        arcPaint.color = arcColor
        invalidateSelf()
    }

    fun setStrokeWidth(width: Float) {
        trackPaint.strokeWidth = width
        arcPaint.strokeWidth = width
        invalidateSelf()
    }

    fun setRotationEnabled(enabled: Boolean) {
        rotationEnabled = enabled
        invalidateSelf()
    }

    fun setTrackVisible(visible: Boolean) {
        trackVisible = visible
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        // The oval is inset by half the stroke so the stroke stays inside the bounds: 48 px bounds
        // with a 4 px stroke give an oval from 2 to 46.
        val inset = arcPaint.strokeWidth / 2
        oval.set(bounds)
        oval.inset(inset, inset)
        if (trackVisible) canvas.drawOval(oval, trackPaint)
        // The level runs to 10000, so level 2500 sweeps 90° and 10000 the full circle.
        val sweep = if (followLevel) 360f * level / MAX_LEVEL else 90f
        // The arc turns once per second: 1250 ms after start, the modulo leaves 250 ms, giving
        // 90°.
        val rotation = if (rotationEnabled && isRunning) (SystemClock.uptimeMillis() - startedAt) % TURN_MILLIS * 360f / TURN_MILLIS else 0f
        // Subtracting 90° starts the arc at the top, since 0° on a canvas points right.
        canvas.drawArc(oval, rotation - 90f, sweep, false, arcPaint)
        // Invalidating from draw schedules the next frame; nothing else drives the spin.
        if (isRunning && rotationEnabled) invalidateSelf()
    }

    override fun onLevelChange(level: Int): Boolean {
        invalidateSelf()
        // Returning true only with followLevel tells the caller that the drawable's look changes
        // with the level.
        return followLevel
    }

    override fun start() {
        // Ignoring a repeated start keeps the spin from jumping back to its starting angle.
        if (isRunning) return
        startedAt = SystemClock.uptimeMillis()
        invalidateSelf()
    }

    override fun stop() {
        startedAt = -1L
        invalidateSelf()
    }

    override fun isRunning(): Boolean = startedAt >= 0

    override fun setAlpha(alpha: Int) {
        trackPaint.alpha = alpha
        arcPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        arcPaint.colorFilter = colorFilter
        trackPaint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private companion object {
        const val MAX_LEVEL = 10000
        const val TURN_MILLIS = 1000L
    }
}
