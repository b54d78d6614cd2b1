package com.vk.crop;

/**
 * Constants shared by the crop widgets.
 */
public final class CropConsts {
    /**
     * At this scale one image pixel spans one view unit.
     */
    public static final float DEFAULT_SCALE = 1f;

    private CropConsts() {
    }
}
