/*
 * Draws the bitmap through the controller's geometry matrix and puts a RectCropOverlayView child
 * on top as the frame. Drags translate the geometry and pinches scale it about the pinch focus.
 * When a gesture ends, CropController.coverCrop grows and moves the image so it fills the frame
 * again. Image, ratio, rotation and reset changes first recompute the frame, then fit or re-cover
 * the image. The Delegate hears when a gesture or reset changes the state, and when locking
 * enables or disables controls and touch.
 */
package com.vk.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Shows a bitmap under a crop frame; the user moves and pinches the image inside the frame.
 */
public class CropImageView extends FrameLayout {

    /** Hears of the crop's state and of when its controls may be used. */
    public interface Delegate {
        /**
         * Called after a reset and after each touch gesture ends.
         */
        void onStateChanged();

        void onControlsEnabledChanged(boolean enabled);

        void onTouchEnabledChanged(boolean enabled);
    }

    /**
     * Added as a child, so it draws after onDraw, above the bitmap.
     */
    private final RectCropOverlayView overlay;
    private final CropController controller = new CropController(this);
    /**
     * Filtering smooths the bitmap when the matrix scales or rotates it.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    /**
     * The value of the chosen CropAspectRatio. FREE's 0 makes the frame follow the image's rotated
     * shape.
     */
    private float aspectRatio;
    /**
     * Set before each layoutCrop, so a second or posted call does nothing once the layout is done.
     */
    private boolean fitPending;
    private boolean interactionLocked;
    private Delegate delegate;
    /**
     * Position of the previous event, used to turn the next move into a delta.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, and the bitmap is drawn there.
        setWillNotDraw(false);
        overlay = new RectCropOverlayView(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the pinch focus, so the point under the fingers stays put.
                controller.getGeometry().scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    /**
     * Shows the bitmap with the frame of the given ratio. With fitToCrop the image is scaled to
     * cover the frame; otherwise the geometry is taken as normalized to the frame.
     */
    public void setImage(Bitmap bitmap, GeometryState geometry, CropAspectRatio ratio, boolean fitToCrop, boolean linesVisible) {
        this.bitmap = bitmap;
        controller.setGeometry(new GeometryState(geometry));
        aspectRatio = ratio.value;
        overlay.setLinesVisible(linesVisible);
        fitPending = true;
        // A width of 0 means the view has no size yet, and the frame cannot be placed.
        if (getWidth() > 0) {
            layoutCrop(fitToCrop);
        } else {
            // Deferred to a later turn of the main loop, by which the view usually has its size.
            post(() -> layoutCrop(fitToCrop));
        }
    }

    private void layoutCrop(boolean fitToCrop) {
        if (!fitPending || controller.getGeometry() == null) {
            return;
        }
        fitPending = false;
        // The frame is recomputed for the current ratio before the image is placed against it.
        overlay.setCropRect(overlay.calculateCropRect(effectiveAspect()));
        if (fitToCrop) {
            controller.fitToCrop(overlay);
        } else {
            // The geometry is turned into view coordinates for a frame of this width and corner.
            CropUtils.toViewCoordinates(controller.getGeometry(), overlay.getCropWidth(), overlay.getX0(), overlay.getY0());
        }
        invalidate();
    }

    private float effectiveAspect() {
        if (aspectRatio > 0) {
            return aspectRatio;
        }
        GeometryState geometry = controller.getGeometry();
        // With FREE, an image turned to 4000 by 3000 gives a frame of ratio 1.33.
        return geometry.getRotatedWidth() / geometry.getRotatedHeight();
    }

    public RectCropOverlayView overlayView() {
        return overlay;
    }

    public CropController getCropController() {
        return controller;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Crops the image under the frame to a bitmap whose longer side is sizePx. */
    public Bitmap cropBitmap(int sizePx) {
        return CropUtils.cropBitmap(bitmap, overlay, controller.getGeometry().getMatrix(), sizePx);
    }

    /**
     * The frame is recomputed for the new ratio, then the image only grows as needed to cover it.
     */
    public void setAspectRatio(float aspectRatio, boolean animated) {
        this.aspectRatio = aspectRatio;
        overlay.setCropRect(overlay.calculateCropRect(effectiveAspect()));
        controller.coverCrop(overlay);
        invalidate();
    }

    public void rotate90() {
        controller.getGeometry().rotate90();
        controller.getGeometry().setStraightenAngle(0);
        // Without this flag layoutCrop would return, and the turned image would not be refit.
        fitPending = true;
        // The frame follows the new aspect, which swaps under FREE, and the image is refit to
        // cover it.
        layoutCrop(true);
    }

    public void setStraightenAngle(float angle) {
        controller.getGeometry().setStraightenAngle(angle);
        // A straightened image can leave the frame's corners uncovered, so the image is grown and
        // moved to fill them again.
        controller.coverCrop(overlay);
        invalidate();
    }

    public void reset() {
        controller.getGeometry().normalize();
        fitPending = true;
        // Same path as rotate90, after the geometry is normalized.
        layoutCrop(true);
        notifyStateChanged();
    }

    /** Locks the controls, but not the ruler being dragged, until {@link #unlockInteraction()}. */
    public void onRotationDrag() {
        // Only onControlsEnabledChanged(false) is reported. A later unlockInteraction still
        // reports both controls and touch as enabled.
        setInteractionLocked(true, false);
    }

    public void setLinesVisible(boolean visible) {
        overlay.setLinesVisible(visible);
    }

    /** Nothing here animates over time, so there is nothing to stop; kept for the screens. */
    public void stopAnimations() {
    }

    public void lockInteraction() {
        setInteractionLocked(true, true);
    }

    public void unlockInteraction() {
        setInteractionLocked(false, true);
    }

    private void setInteractionLocked(boolean locked, boolean touch) {
        // Repeated calls with the same state send the delegate nothing.
        if (interactionLocked == locked) {
            return;
        }
        interactionLocked = locked;
        if (delegate != null) {
            delegate.onControlsEnabledChanged(!locked);
            if (touch) {
                delegate.onTouchEnabledChanged(!locked);
            }
        }
    }

    private void notifyStateChanged() {
        if (delegate != null) {
            delegate.onStateChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while locked or empty lets the event go on to other handlers.
        if (interactionLocked || bitmap == null) {
            return false;
        }
        // The detector sees every event first, so isInProgress below reflects the pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // One-finger moves pan. Moves during a pinch are left to the scale listener.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    controller.getGeometry().translate(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // When the first finger lifts, the other one becomes the reference.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                // Returns before the update below, which would take pointer 0, the finger that is
                // lifting, and make the next move jump.
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pulls the image back so it covers the frame after any pan or pinch.
                controller.coverCrop(overlay);
                invalidate();
                notifyStateChanged();
                break;
            default:
                break;
        }
        // Also records ACTION_DOWN through the default branch, so the first move's delta starts at
        // the touch point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setImage has supplied both bitmap and geometry.
        if (bitmap != null && controller.getGeometry() != null) {
            canvas.drawBitmap(bitmap, controller.getGeometry().getMatrix(), bitmapPaint);
        }
    }
}
