/*
 * Text span that colours the glyphs it covers with whatever its DynamicColorHolder, built from a
 * colour attribute, returns when the text is drawn, not with a colour fixed when the span is
 * created.
 */
package b.h.g.s;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;

import com.vk.core.ui.themes.DynamicColorHolder;

public final class ForegroundDynamicColorSpan extends CharacterStyle implements UpdateAppearance {
    private final int colorAttrRes;
    private DynamicColorHolder colorHolder;

    public void updateDrawState(@NonNull TextPaint tp) {
        tp.setColor(this.colorHolder.getColor());
    }

    public ForegroundDynamicColorSpan(@AttrRes int colorAttrRes) {
        this.colorAttrRes = colorAttrRes;
        this.colorHolder = new DynamicColorHolder(this.colorAttrRes);
    }
}
