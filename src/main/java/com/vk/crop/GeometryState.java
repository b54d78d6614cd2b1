package com.vk.crop;

import android.graphics.Matrix;

/**
 * Where an image of a given size sits: its centre, scale and rotation (quarter turns plus a
 * straighten angle). {@link #getMatrix()} maps image pixels to view coordinates.
 */
public class GeometryState {
    private final float width;
    private final float height;
    private float scale = CropConsts.DEFAULT_SCALE;
    private float centerX;
    private float centerY;
    private int rotation90;
    private float straightenAngle;

    public GeometryState(float width, float height) {
        this.width = width;
        this.height = height;
        normalize();
    }

    public GeometryState(GeometryState other) {
        // this(...) already normalizes; set then copies every field but the size.
        this(other.width, other.height);
        set(other);
    }

    /** Puts the image's centre at the origin at scale 1 with no rotation. */
    public void normalize() {
        resetPosition();
        rotation90 = 0;
        straightenAngle = 0;
    }

    /** Puts the image's centre at the origin at scale 1, keeping its rotation. */
    public void resetPosition() {
        scale = CropConsts.DEFAULT_SCALE;
        centerX = 0;
        centerY = 0;
    }

    public void set(GeometryState other) {
        scale = other.scale;
        centerX = other.centerX;
        centerY = other.centerY;
        rotation90 = other.rotation90;
        straightenAngle = other.straightenAngle;
    }

    public boolean isDefault() {
        // Ignores scale and centre: only rotation counts.
        return rotation90 % 360 == 0 && straightenAngle == 0;
    }

    public void scale(float factor, float pivotX, float pivotY) {
        scale *= factor;
        // Keeps the point under the pivot fixed. Example: centre 100, pivot 0, factor 2 moves the
        // centre to 200.
        centerX = pivotX + (centerX - pivotX) * factor;
        centerY = pivotY + (centerY - pivotY) * factor;
    }

    public void translate(float dx, float dy) {
        centerX += dx;
        centerY += dy;
    }

    public void rotate90() {
        // Stays in 0..270; 270 wraps to 0.
        rotation90 = (rotation90 + 90) % 360;
    }

    public void setStraightenAngle(float angle) {
        straightenAngle = angle;
    }

    public float getStraightenAngle() {
        return straightenAngle;
    }

    public float getScale() {
        return scale;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Width and height of the image once turned by the quarter turns. */
    public float getRotatedWidth() {
        // Example: 1000x800 turned 90 gives 800 wide. The straighten angle is not counted.
        return rotation90 % 180 == 0 ? width : height;
    }

    public float getRotatedHeight() {
        return rotation90 % 180 == 0 ? height : width;
    }

    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        // Order matters: image centre to the origin, rotate about it, scale, then put the centre
        // at (centerX, centerY) in view coordinates.
        matrix.postTranslate(-width / 2, -height / 2);
        matrix.postRotate(rotation90 + straightenAngle);
        matrix.postScale(scale, scale);
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }
}
