/*
 * Builds one circle view per palette colour and spreads them across ViewPager pages, six to a
 * page. The adapter moves the same circle views into a fresh row each time a page is created.
 * Tapping a circle marks it selected, turns to its page, and then tells the listener the position.
 * setSelectedColor does the same marking and paging without calling the listener.
 */
package com.vk.attachpicker.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.vk.attachpicker.drawing.DrawingColors
import com.vk.core.util.Screen

/**
 * Pages of the [DrawingColors] palette, [PER_PAGE] circles a page; a tap selects a colour.
 */
class ColorSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    interface OnColorSelectedListener {
        fun onPositionSelected(position: Int)

        fun onColorSelected(color: Int)
    }

    private var listener: OnColorSelectedListener? = null
    /**
     * The circles are created once and reused, so their selected state survives pages being
     * destroyed and rebuilt.
     */
    private val circles = DrawingColors.COLORS.mapIndexed { position, color ->
        View(context).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
                setStroke(Screen.dp(2), 0xffffffff.toInt())
            }
            setOnClickListener {
                select(position)
                listener?.onPositionSelected(position)
            }
        }
    }

    init {
        adapter = object : PagerAdapter() {
            // This is ceiling division: with 14 colours, (14 + 5) / 6 gives 3 pages.
            override fun getCount() = (circles.size + PER_PAGE - 1) / PER_PAGE

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, page: Int): Any {
                val row = LinearLayout(context)
                val size = Screen.dp(32)
                circles.drop(page * PER_PAGE).take(PER_PAGE).forEach {
                    (it.parent as? ViewGroup)?.removeView(it)
                    // Each circle is 32dp with 8dp margins on each side, and weight 1 spreads any
                    // leftover row width.
                    row.addView(it, LinearLayout.LayoutParams(size, size, 1f).apply { setMargins(size / 4, 0, size / 4, 0) })
                }
                container.addView(row)
                return row
            }

            override fun destroyItem(container: ViewGroup, page: Int, item: Any) = container.removeView(item as View)
        }
    }

    fun setOnColorSelectedListener(listener: OnColorSelectedListener?) {
        this.listener = listener
    }

    fun setSelectedColor(color: Int) {
        val position = DrawingColors.COLORS.indexOf(color)
        // A colour that is not in the palette is ignored and leaves the current selection as it
        // was.
        if (position >= 0) select(position)
    }

    private fun select(position: Int) {
        circles.forEachIndexed { index, view -> view.isSelected = index == position }
        // Position 7 lands on page 7 / 6 = 1.
        currentItem = position / PER_PAGE
    }

    private companion object {
        const val PER_PAGE = 6
    }
}
