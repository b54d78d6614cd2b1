/*
 * Mirrors a text sticker's typeface, colour, size, shadow, background and alignment on the edit
 * field, so typing shows the text as the sticker will look. It also turns a finger lifted outside
 * the laid-out text into a listener call instead of a normal edit touch. The touch check reads the
 * current Layout, so it does nothing before the text is laid out. Lifts at or above
 * topOutsideAreaMargin go to the field's normal handling.
 */
package com.vk.stories.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import com.vk.attachpicker.stickers.text.TextStickerInfo
import com.vk.attachpicker.widget.BackPressEditText

/**
 * The text field of a story or photo text: shows the text as its sticker will look, and tells of
 * taps beside the text, below [setTopOutsideAreaMargin].
 */
class CreateStoryEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BackPressEditText(context, attrs) {

    interface OnOutsideTextAreaClickListener {
        fun onOutsideTextAreaClicked()
    }

    private var outsideListener: OnOutsideTextAreaClickListener? = null
    /**
     * Pixels from the view's top. A lift at this y or above it is never counted as outside. The
     * default is 0.
     */
    private var topOutsideAreaMargin = 0

    fun setOnOutsideTextAreaClicked(listener: OnOutsideTextAreaClickListener?) {
        outsideListener = listener
    }

    fun setTopOutsideAreaMargin(margin: Int) {
        topOutsideAreaMargin = margin
    }

    fun applyStickerInfo(info: TextStickerInfo) {
        typeface = info.typeface
        setTextColor(info.color)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, info.textSize)
        setShadowLayer(info.shadow.radius, 0f, 0f, info.shadow.color)
        setBackgroundColor(info.background.color)
        // Vertical centring is always kept. ALIGN_CENTER, and any other alignment, maps to the
        // horizontal centre.
        gravity = Gravity.CENTER_VERTICAL or when (info.alignment) {
            Layout.Alignment.ALIGN_NORMAL -> Gravity.START
            Layout.Alignment.ALIGN_OPPOSITE -> Gravity.END
            else -> Gravity.CENTER_HORIZONTAL
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val layout = layout
        if (event.action == MotionEvent.ACTION_UP && layout != null && event.y > topOutsideAreaMargin) {
            // Converts the touch into layout coordinates by removing the padding and adding the
            // scroll. For example, y 200 with paddingTop 40 and scrollY 100 gives a layout y of
            // 260.
            val y = event.y.toInt() - totalPaddingTop + scrollY
            val x = event.x - totalPaddingLeft + scrollX
            val line = layout.getLineForVertical(y)
            // getLineForVertical clamps to the first or last line, so the y checks are what catch
            // lifts above or below the text. Returning true keeps this lift away from the
            // EditText's own handling.
            if (y < 0 || y > layout.height || x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                outsideListener?.onOutsideTextAreaClicked()
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
