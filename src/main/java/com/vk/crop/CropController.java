package com.vk.crop;

import android.graphics.RectF;

/**
 * Keeps an image's geometry against the crop frame of a {@link CropImageView}.
 */
public class CropController {
    private final CropImageView view;
    private GeometryState geometry;

    CropController(CropImageView view) {
        this.view = view;
    }

    void setGeometry(GeometryState geometry) {
        this.geometry = geometry;
    }

    public GeometryState getGeometry() {
        return geometry;
    }

    /** Redraws the image with the geometry as it now stands. */
    public void applyGeometry() {
        view.invalidate();
    }

    public RectF getCropBounds() {
        return view.overlayView().getCropRect();
    }

    public RectF getImageBounds() {
        RectF bounds = new RectF(0, 0, geometry.getWidth(), geometry.getHeight());
        geometry.getMatrix().mapRect(bounds);
        return bounds;
    }

    /** Scales and centres the image so that it covers the crop frame. */
    void fitToCrop(CropAreaProvider crop) {
        geometry.normalize();
        geometry.translate(crop.getCenterX(), crop.getCenterY());
        coverCrop(crop);
    }

    /** Grows the image about the frame's centre until it covers the whole frame. */
    void coverCrop(CropAreaProvider crop) {
        RectF bounds = getImageBounds();
        float factor = Math.max(crop.getCropWidth() / bounds.width(), crop.getCropHeight() / bounds.height());
        if (factor > 1f) {
            geometry.scale(factor, crop.getCenterX(), crop.getCenterY());
            bounds = getImageBounds();
        }
        float dx = 0;
        float dy = 0;
        if (bounds.left > crop.getX0()) {
            dx = crop.getX0() - bounds.left;
        } else if (bounds.right < crop.getX1()) {
            dx = crop.getX1() - bounds.right;
        }
        if (bounds.top > crop.getY0()) {
            dy = crop.getY0() - bounds.top;
        } else if (bounds.bottom < crop.getY1()) {
            dy = crop.getY1() - bounds.bottom;
        }
        geometry.translate(dx, dy);
    }
}
