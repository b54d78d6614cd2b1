package com.vk.attachpicker.stickers.text

import android.graphics.Canvas
import android.graphics.Paint
import android.text.StaticLayout
import android.text.TextPaint
import com.vk.attachpicker.stickers.CanvasSticker
import com.vk.attachpicker.stickers.text.delegates.TextStickerMentionDelegate
import com.vk.core.util.Screen
import kotlin.math.ceil

/**
 * A text sticker: [text] laid out as [info] says, no wider than [maxWidth], on its background plate;
 * its mentions and hashtags are tap areas.
 */
class TextSticker(val text: CharSequence, val info: TextStickerInfo, maxWidth: Int) : CanvasSticker() {

    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = info.typeface
        color = info.color
        textSize = info.textSize
        // With radius 0 the paint gets no shadow layer.
        if (info.shadow.radius > 0) setShadowLayer(info.shadow.radius, 0f, 0f, info.shadow.color)
    }
    private val platePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = info.background.color }
    /**
     * Laid out twice, first at maxWidth to find the widest line and then at that width, so the
     * sticker is only as wide as its text: lines of 180 and 240 px give 240, and no lines give 0.
     */
    val layout = layout(layout(maxWidth).let { probe -> (0 until probe.lineCount).maxOfOrNull { ceil(probe.getLineWidth(it)).toInt() } ?: 0 })
    /**
     * Built on the final layout, so the tap areas match the drawn lines.
     */
    private val mentionDelegate = TextStickerMentionDelegate(layout)

    private fun layout(width: Int) = StaticLayout(text, paint, width, info.alignment, 1f, info.extraSpacing, false)

    /** The tap areas of the mentions and hashtags, where the sticker now stands; null when it has none. */
    fun clickables() = mentionDelegate.toClickables(this)

    override fun drawContent(canvas: Canvas) {
        if (info.background.color != 0) {
            // Each line's plate reaches 6 dp past its text on both sides.
            val padding = Screen.dp(6).toFloat()
            for (line in 0 until layout.lineCount) {
                canvas.drawRect(layout.getLineLeft(line) - padding, layout.getLineTop(line).toFloat(), layout.getLineRight(line) + padding,
                    layout.getLineBottom(line).toFloat(), platePaint)
            }
        }
        // Text and mentions are drawn over the plate.
        layout.draw(canvas)
        mentionDelegate.drawMentions(canvas)
    }
}
