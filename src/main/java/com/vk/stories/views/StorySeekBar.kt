/*
 * Maps a touch's height along the view to a value from 0 to 1 and stores it. Each new value goes
 * to subscribers, and the view redraws a faint line with a knob at that height. Every touch event,
 * whether down, move or up, sets the progress.
 */
package com.vk.stories.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * A vertical bar choosing a value from 0 (bottom) to 1 (top) by dragging along it.
 */
class StorySeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Emits on every setProgress, including repeats of the same value and calls from code. A
     * subscriber sees only the values sent after it subscribes.
     */
    private val changes = PublishSubject.create<Float>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xffffffff.toInt() }
    private var progress = 0f

    fun observeProgress(): Observable<Float> = changes

    fun getProgress() = progress

    fun setProgress(value: Float) {
        progress = value.coerceIn(0f, 1f)
        changes.onNext(progress)
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // y 0 gives 1 and y equal to height gives 0. setProgress clamps drags past either end. The
        // check is skipped while height is 0, which avoids dividing by zero.
        if (height > 0) setProgress(1f - event.y / height)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val x = width / 2f
        paint.alpha = 0x66
        canvas.drawLine(x, 0f, x, height.toFloat(), paint)
        paint.alpha = 0xff
        // The knob's radius is a quarter of the width. The y is flipped so that progress 1 sits at
        // the top.
        canvas.drawCircle(x, (1f - progress) * height, width / 4f, paint)
    }
}
