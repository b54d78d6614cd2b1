/*
 * Holds the mutable style of a text sticker: typeface, color, size, alignment, background, shadow
 * and the names used for statistics. A font-based constructor sets a default size and then lets
 * the FontStyle fill its own fields. create builds one from a font and an alignment string,
 * returning null on bad input. Further helpers map the size to a 0–1 slider position, export a
 * statistics record and make a partial copy.
 */
package com.vk.attachpicker.stickers.text;

import android.graphics.Typeface;
import android.text.Layout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.core.util.Screen;
import com.vk.dto.stories.entities.stat.TextStatInfo;

public class TextStickerInfo {

    public Typeface typeface;

    /**
     * Final, so background styles fill this object in place rather than replacing it.
     */
    public final TextBackgroundInfo background = new TextBackgroundInfo();
    @ColorInt
    public int color;

    public float maxWidth;
    public float extraSpacing;
    public Layout.Alignment alignment;
    public int backgroundId;

    public final ShadowLayerInfo shadow = new ShadowLayerInfo();

    public int opacity;

    /**
     * Divided by screen density when exported in toStatInfo.
     */
    public float textSize;

    /**
     * These names are copied into the statistics record.
     */
    public String fontName;
    public String backgroundName;

    private TextStickerInfo() {
    }

    private TextStickerInfo(float textSize, @ColorInt int color, Layout.Alignment alignment) {
        this.textSize = textSize;
        this.color = color;
        this.alignment = alignment;
    }

    TextStickerInfo(FontStyle style, @ColorInt int color, Layout.Alignment alignment) {
        // The default size is the sum of the font's bounds divided by three. For example, bounds
        // of 20 and 60 give 80 / 3 ≈ 26.7. applyTo runs afterwards and may overwrite fields.
        this((style.getMaxSize() + style.getMinSize()) / 3f, color, alignment);
        style.applyTo(this);
    }

    @Nullable
    private static Layout.Alignment parseAlignment(@Nullable String alignment) {
        if (alignment == null) {
            return null;
        }
        switch (alignment) {
            case "left":
                return Layout.Alignment.ALIGN_NORMAL;
            case "center":
                return Layout.Alignment.ALIGN_CENTER;
            case "right":
                return Layout.Alignment.ALIGN_OPPOSITE;
        }
        return null;
    }

    /**
     * Может вернуть {@code null}, попробуйте прочитать
     * {@link TextStickerInfo#parseAlignment(String)}
     */
    @Nullable
    public static TextStickerInfo create(@Nullable FontStyle font, @ColorInt int color, @Nullable String alignment) {
        Layout.Alignment alignmentType = parseAlignment(alignment);
        if (font == null || alignmentType == null) {
            return null;
        }
        return new TextStickerInfo(font, color, alignmentType);
    }

    public static TextStatInfo toStatInfo(String hint, TextStickerInfo info) {
        // The size is divided by density and truncated, so 84 px at density 3 gives 28. The color
        // is exported as unpadded lowercase hex.
        return new TextStatInfo(hint, info.fontName, (int) (info.textSize / Screen.density()), Integer.toHexString(info.color), info.backgroundName, alignmentName(info.alignment));
    }

    /**
     * Reverse of parseAlignment, with "unknown" for any other alignment value.
     */
    private static String alignmentName(Layout.Alignment alignment) {
        switch (alignment) {
            case ALIGN_NORMAL:
                return "left";
            case ALIGN_CENTER:
                return "center";
            case ALIGN_OPPOSITE:
                return "right";
        }
        return "unknown";
    }

    public float progressFor(@NonNull FontStyle font) {
        // The result is not clamped, so sizes outside the font's range give values below 0 or
        // above 1.
        return (textSize - font.getMinSize()) / (font.getMaxSize() - font.getMinSize());
    }

    /**
     * Only typeface, backgroundId, textSize and color are carried over. Alignment is always reset
     * to center, and every other field keeps its initial value.
     */
    public TextStickerInfo copy() {
        TextStickerInfo copy = new TextStickerInfo();
        copy.typeface = this.typeface;
        copy.backgroundId = this.backgroundId;
        copy.textSize = this.textSize;
        copy.color = this.color;
        copy.alignment = Layout.Alignment.ALIGN_CENTER;
        return copy;
    }
}
