package com.vk.stories.clickable

import android.graphics.RectF
import android.text.Layout
import android.text.Spanned

/**
 * Finds the spans of a type in a laid-out text and the rectangle each covers, in the layout's
 * coordinates.
 */
object SpannableMeasureHelper {

    /** Returns null when the layout's text carries no spans. */
    fun <T> measure(layout: Layout, type: Class<T>): List<SpannableMeasureHelperEntry<T>>? {
        // Plain strings carry no spans, hence null rather than an empty list.
        val text = layout.text as? Spanned ?: return null
        return text.getSpans(0, text.length, type).map { span ->
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            val rect = RectF()
            // A span can wrap over several lines. The rectangle joins one band per line, cut at
            // the span's start on the first line and at its end on the last.
            for (line in layout.getLineForOffset(start)..layout.getLineForOffset(end)) {
                val left = if (line == layout.getLineForOffset(start)) layout.getPrimaryHorizontal(start) else layout.getLineLeft(line)
                val right = if (line == layout.getLineForOffset(end)) layout.getPrimaryHorizontal(end) else layout.getLineRight(line)
                // union ignores a band of zero width, so an empty span keeps an empty rectangle at
                // 0,0.
                rect.union(left, layout.getLineTop(line).toFloat(), right, layout.getLineBottom(line).toFloat())
            }
            SpannableMeasureHelperEntry(span, text.subSequence(start, end).toString(), rect)
        }
    }
}

/** A span, its text and the rectangle it covers. */
class SpannableMeasureHelperEntry<T>(private val span: T, private val text: String, private val rect: RectF) {
    fun span() = span
    fun text() = text
    /**
     * Returns a copy, so callers cannot change the stored rectangle.
     */
    fun rect() = RectF(rect)
}
