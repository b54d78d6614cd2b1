/*
 * Turns the mention and hashtag spans laid out in a text sticker's StaticLayout into clickable
 * areas placed in sticker coordinates, and in debug mode outlines those spans on a canvas.
 * toClickables measures the spans afresh on each call, shifts their corner points left by an
 * offset derived from the line starts, maps them through the sticker's matrix and wraps each in a
 * ClickableMention or ClickableHashtag. The debug measurement and the blue stroke paint are made
 * once in the constructor and are read only by drawMentions, which draws nothing outside debug
 * mode.
 */
package com.vk.attachpicker.stickers.text.delegates

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.StaticLayout
import com.vk.attachpicker.stickers.CanvasSticker
import com.vk.attachpicker.stickers.text.TextSticker
import com.vk.core.util.Screen
import com.vk.dto.stories.model.clickable.ClickableHashtag
import com.vk.dto.stories.model.clickable.ClickableMention
import com.vk.dto.stories.model.clickable.ClickablePoint
import com.vk.dto.stories.model.clickable.ClickableSticker
import com.vk.dto.stories.model.clickable.HashtagStyle
import com.vk.dto.stories.model.clickable.MentionStyle
import com.vk.stories.clickable.SpannableMeasureHelper
import com.vk.stories.clickable.SpannableMeasureHelperEntry
import com.vk.stories.clickable.StoryClickableController
import com.vk.stories.clickable.StoryHashtagSpan
import com.vk.stories.clickable.StoryMentionSpan
import com.vk.stories.clickable.StoryMentionSpanBase

class TextStickerMentionDelegate(val layout: StaticLayout) {
    /**
     * Span measurements taken at construction; non-null only when debug mode is on and measuring
     * returned a list, which also decides whether strokePaint is created.
     */
    private val mentionHelpers: List<SpannableMeasureHelperEntry<StoryMentionSpanBase>>?
    private var strokePaint: Paint? = null

    init {
        if (StoryClickableController.isDebugMode()) {
            mentionHelpers = SpannableMeasureHelper.measure<StoryMentionSpanBase>(layout, StoryMentionSpanBase::class.java)

            if (mentionHelpers != null) {
                strokePaint = Paint().apply {
                    color = Color.BLUE
                    style = Paint.Style.STROKE
                    strokeWidth = Screen.dp(3).toFloat()
                }

                Paint().apply {
                    color = Color.RED
                    style = Paint.Style.STROKE
                    strokeWidth = Screen.dp(2).toFloat()
                }

                Path()
            }
        } else mentionHelpers = null
    }

    /**
     * Shifts only the x values, which sit at the even indices of the eight-value array built by
     * rectToPoints; y values stay unchanged.
     */
    private fun offsetXCoords(coords: FloatArray, offset: Float) {
        coords[0] -= offset
        coords[2] -= offset
        coords[4] -= offset
        coords[6] -= offset
    }

    // Corners as x/y pairs: top-left, top-right, bottom-right, bottom-left
    private fun rectToPoints(rect: RectF): FloatArray {
        return rect.run { floatArrayOf(left, top, right, top, right, bottom, left, bottom) }
    }

    /**
     * Takes the largest x at which any line begins, e.g. lines starting at 12 and 40 give 40; a
     * layout with no lines yields 0.
     */
    private fun calculateOffsetX(): Float {
        return (0 until layout.lineCount)
            .asSequence()
            .map { layout.getPrimaryHorizontal(layout.getLineStart(it)) }
            .maxOrNull() ?: 0F
    }

    fun toClickables(sticker: TextSticker): ArrayList<ClickableSticker>? {
        val mentions =
            SpannableMeasureHelper.measure<StoryMentionSpanBase>(layout, StoryMentionSpanBase::class.java)
        val offsetX = calculateOffsetX()

        // No spans gives null rather than an empty list.
        return if (mentions.isNullOrEmpty()) null else {
            val result = ArrayList<ClickableSticker>()
            for (e in mentions) {
                val coords = rectToPoints(e.rect())
                offsetXCoords(coords, offsetX)
                (sticker as CanvasSticker).stickerMatrix.mapPoints(coords)
                val position = ClickablePoint.Companion.fromPoints(coords)

                // Spans of any other StoryMentionSpanBase subtype give null and are left out of
                // the result.
                val clickableSticker: ClickableSticker? = when (val span = e.span()) {
                    is StoryMentionSpan -> {
                        ClickableMention(
                            (e.span() as StoryMentionSpan).id(),
                            e.text(),
                            MentionStyle.UNDERLINE.value(),
                            null,
                            null,
                            position
                        )
                    }
                    is StoryHashtagSpan -> {
                        ClickableHashtag(
                            (e.span() as StoryHashtagSpan).hashtag(),
                            HashtagStyle.UNDERLINE.value(),
                            position
                        )
                    }
                    else -> null
                }

                clickableSticker?.let { result.add(it) }
            }
            result
        }
    }

    fun drawMentions(canvas: Canvas) {
        mentionHelpers?.let {
            strokePaint?.let {
                for (helper in mentionHelpers) {
                    val rect = helper.rect()
                    canvas.drawRect(rect, strokePaint!!)
                }

                // Rectangles are drawn in layout coordinates without the x offset used by
                // toClickables; the 5-pixel circle marks the canvas origin.
                canvas.drawCircle(0F, 0F, 5F, strokePaint!!)
            }
        }
    }
}
