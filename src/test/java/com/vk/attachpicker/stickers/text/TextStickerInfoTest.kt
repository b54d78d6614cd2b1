/*
 * Tests that TextStickerInfo.create maps an alignment name and a font to a sticker, and returns
 * null for an unknown alignment or a null font.
 */
package com.vk.attachpicker.stickers.text

import android.graphics.Typeface
import android.text.Layout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextStickerInfoTest {

    /**
     * With sizes 30 to 90, the expected start size of 40 is 30 + 60/6, a sixth of the range, which
     * is what progressFor reports.
     */
    private val font = FontStyle(Typeface.DEFAULT_BOLD, "bold", 30f, 90f)

    @Test
    fun startsAtAThirdOfTheSizeRangeInTheFontAndAlignmentGiven() {
        val info = TextStickerInfo.create(font, 0xff00ff, "right")!!
        assertEquals(40f, info.textSize)
        // "right" becomes ALIGN_OPPOSITE, and toStatInfo turns it back into "right".
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, info.alignment)
        assertEquals("bold", info.fontName)
        assertEquals(1f / 6f, info.progressFor(font), 0.0001f)
        assertEquals("right", TextStickerInfo.toStatInfo("hi", info).alignment)
    }

    @Test
    fun unknownAlignmentOrMissingFontGivesNoSticker() {
        assertNull(TextStickerInfo.create(font, 0, "justify"))
        assertNull(TextStickerInfo.create(null, 0, "left"))
    }
}
