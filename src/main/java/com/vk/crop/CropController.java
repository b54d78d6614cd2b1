package com.vk.crop;

import android.graphics.Matrix;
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
        // The axis-aligned box around the image in view coordinates; with a straighten angle it is
        // larger than the image.
        RectF bounds = new RectF(0, 0, geometry.getWidth(), geometry.getHeight());
        geometry.getMatrix().mapRect(bounds);
        return bounds;
    }

    /** Centres the image, keeping its rotation, and scales it to just cover the crop frame. */
    void fitToCrop(CropAreaProvider crop) {
        geometry.resetPosition();
        // After resetPosition the image's centre is at the origin, so this puts it on the frame's
        // centre.
        geometry.translate(crop.getCenterX(), crop.getCenterY());
        cover(crop, true);
    }

    /** Grows the image about the frame's centre until it covers the whole frame. */
    void coverCrop(CropAreaProvider crop) {
        cover(crop, false);
    }

    /**
     * Scales the image about the frame's centre (to just cover it when fit, else only growing) and
     * moves it so that the turned image itself, not its bounding box, holds the frame's corners.
     */
    private void cover(CropAreaProvider crop, boolean fit) {
        float[] points = {crop.getX0(), crop.getY0(), crop.getX1(), crop.getY0(), crop.getX0(), crop.getY1(),
                crop.getX1(), crop.getY1(), crop.getCenterX(), crop.getCenterY()};
        Matrix inverse = new Matrix();
        geometry.getMatrix().invert(inverse);
        // The frame's four corners and its centre, in image pixels.
        inverse.mapPoints(points);
        float reachX = 0;
        float reachY = 0;
        // Reach is how far the frame's corners lie from its centre along the image's own axes:
        // half the extent the image must cover.
        for (int i = 0; i < 8; i += 2) {
            reachX = Math.max(reachX, Math.abs(points[i] - points[8]));
            reachY = Math.max(reachY, Math.abs(points[i + 1] - points[9]));
        }
        // Example: a 1000x800 image with reach 600x300 gives max(1.2, 0.75) = 1.2, so the image
        // grows by 1.2.
        float factor = Math.max(2 * reachX / geometry.getWidth(), 2 * reachY / geometry.getHeight());
        if (fit || factor > 1f) {
            geometry.scale(factor, crop.getCenterX(), crop.getCenterY());
            // Scaling about the frame's centre keeps the image pixel under that centre, so
            // points[8] and points[9] stay valid; only the reach shrinks.
            reachX /= factor;
            reachY /= factor;
        }
        // Clamps the frame's centre, in image pixels, to [reach, size - reach] so every corner
        // lands inside the image; the image is then moved to bring that clamped point under the
        // frame's centre.
        float[] held = {Math.max(reachX, Math.min(geometry.getWidth() - reachX, points[8])),
                Math.max(reachY, Math.min(geometry.getHeight() - reachY, points[9]))};
        geometry.getMatrix().mapPoints(held);
        geometry.translate(crop.getCenterX() - held[0], crop.getCenterY() - held[1]);
    }
}
