// Stands in for com.rd.PageIndicatorView (the pageindicatorview library, which no registry serves):
// a dot per page of a ViewPager, the current one opaque.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * The library's own view reads its XML attributes for colours, radius and animation; this stub
 * ignores attrs and draws plain white dots with no animation.
 */
class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xffffffff.toInt() }
    private var pager: ViewPager? = null

    fun setViewPager(pager: ViewPager) {
        this.pager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = invalidate()
        })
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val pager = pager ?: return
        val count = pager.adapter?.count ?: 0
        val radius = height / 4f
        for (page in 0 until count) {
            paint.alpha = if (page == pager.currentItem) 0xff else 0x66
            canvas.drawCircle(width / 2f + (page - (count - 1) / 2f) * radius * 4, height / 2f, radius, paint)
        }
    }
}
