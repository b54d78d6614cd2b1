package com.vk.crop;

/**
 * Aspect ratios the crop frame offers; {@link #FREE} lets the frame keep any shape.
 */
public enum CropAspectRatio {
    /**
     * A value of 0 means no fixed ratio; the frame then takes the image's own turned ratio.
     */
    FREE(1, "Free", 0f),
    SQUARE(2, "1:1", 1f),
    STANDARD(3, "4:3", 4f / 3f),
    WIDE(4, "16:9", 16f / 9f);

    public final int id;
    public final String title;
    public final float value;

    CropAspectRatio(int id, String title, float value) {
        this.id = id;
        this.title = title;
        this.value = value;
    }
}
