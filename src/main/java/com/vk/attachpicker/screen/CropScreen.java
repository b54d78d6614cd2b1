/*
 * Full-screen crop editor for an ImageState, offering straighten rotation through an adjuster,
 * 90-degree turns, an aspect-ratio menu and reset. On creation it loads the state's source bitmap
 * and geometry into the crop view. It shows or hides a preview overlay depending on whether the
 * stored geometry differs from the default, then plays an entrance animation. Every close plays an
 * exit animation that pins the preview to the crop rectangle, fades the crop view, slides the
 * bottom bar away, closes the screen and then reports the crop rectangle to the listener. Done
 * writes the edited geometry back into the ImageState. Apply and back first restore the geometry
 * already stored there.
 */
package com.vk.attachpicker.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener;
import androidx.core.content.ContextCompat;

import com.vk.attachpicker.Picker;
import com.vk.attachpicker.image.ImageState;
import com.vk.attachpicker.util.OrientationLocker;
import com.vk.core.simplescreen.BaseScreen;
import com.vk.core.util.AnimationUtils;
import com.vk.core.util.TimeoutLock;
import com.vk.crop.CropAreaProvider;
import com.vk.crop.CropAspectRatio;
import com.vk.crop.CropImageView;
import com.vk.crop.CropUtils;
import com.vk.crop.GeometryState;
import com.vk.crop.RectCropOverlayView;
import com.vk.crop.widget.AdjusterView;

public class CropScreen extends BaseScreen {

    /**
     * Callbacks to the owner. getRotatedRect supplies the rectangle used to build the matrix on
     * done, and onImageReady receives the preview bitmap and that matrix. onCropApplied fires at
     * the end of the exit animation with the crop rectangle in view coordinates.
     */
    public interface CropListener {
        RectF getRotatedRect(float angle);

        void onImageReady(@NonNull Bitmap bitmap, Matrix matrix);

        void onCropApplied(RectF cropBounds);

        void onAspectRatioChanged(CropAspectRatio ratio);
    }

    private final ImageState imageState;
    /**
     * May be null. currentRatio falls back to FREE in that case, but applyCrop passes this value
     * to the listener unchanged.
     */
    private final CropAspectRatio initialRatio;

    private ImageView previewView;
    private CropImageView cropView;
    private TextView angleText;
    private AdjusterView adjuster;
    private ImageView aspectButton;
    private View resetButton;
    private View applyButton;
    private View rotateButton;
    private View fadeView;
    private View doneButton;
    private View bottomBar;

    /**
     * Mirrors the enabled state set on the buttons. onBackPressed reads it to decide whether to
     * close.
     */
    private boolean controlsEnabled = true;
    private CropListener listener;
    /**
     * Non-null while a fade is running. Both fade methods return early then, so a fade requested
     * during another fade is dropped rather than queued.
     */
    private ObjectAnimator fadeAnimator;
    private CropAspectRatio currentRatio = CropAspectRatio.FREE;
    private final OrientationLocker orientationLocker = new OrientationLocker();
    private final TimeoutLock clickLock = new TimeoutLock(1000);

    /**
     * Set once the exit animation starts. From then on, onTopInsetChanged leaves alone the preview
     * padding that was matched to the crop rectangle.
     */
    private boolean exiting;

    public CropScreen(ImageState imageState, CropListener listener, CropAspectRatio initialRatio) {
        this.imageState = imageState;
        this.listener = listener;

        this.initialRatio = initialRatio;
        currentRatio = initialRatio != null ? initialRatio : CropAspectRatio.FREE;
    }

    /**
     * The selected ratio's title is colored with the accent color over its full length, and the
     * other titles are returned plain.
     */
    private CharSequence getRatioLabel(CropAspectRatio ratio) {
        if (currentRatio == ratio) {
            SpannableString styled = new SpannableString(ratio.title);
            styled.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.accent)), 0, styled.length(), 0);
            return styled;
        } else {
            return ratio.title;
        }
    }

    private void addRatioItem(PopupMenu menu, CropAspectRatio ratio) {
        // ratio.id serves as both the item id and the sort order. The click handler in
        // showAspectMenu matches on that same id.
        menu.getMenu().add(0, ratio.id, ratio.id, getRatioLabel(ratio));
    }

    /**
     * When animated, the overlay is made visible, faded to alpha 0 over 200 ms and hidden when the
     * fade ends. Otherwise the same end state is set immediately.
     */
    private void fadeOutPreview(boolean animated) {
        if (fadeAnimator != null) {
            return;
        }

        if (animated) {
            fadeView.setVisibility(View.VISIBLE);
            ObjectAnimator animator;

            animator = ObjectAnimator.ofFloat(fadeView, View.ALPHA, 0.0f);
            animator.setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeView.setVisibility(View.INVISIBLE);
                    fadeAnimator = null;
                }
            });
            animator.start();

            fadeAnimator = animator;
        } else {
            fadeView.setAlpha(0.0f);
            fadeView.setVisibility(View.INVISIBLE);
            fadeAnimator = null;
        }
    }

    /**
     * When animated, the fade-in only clears fadeAnimator at the end, leaving the overlay visible
     * at full alpha. The immediate branch sets that state directly.
     */
    private void fadeInPreview(boolean animated) {
        if (fadeAnimator != null) {
            return;
        }

        if (animated) {
            fadeView.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(fadeView, View.ALPHA, 1.0f);
            animator.setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeAnimator = null;
                }
            });
            animator.start();

            fadeAnimator = animator;
        } else {
            fadeView.setAlpha(1.0f);
            fadeView.setVisibility(View.VISIBLE);
            fadeAnimator = null;
        }
    }

    /**
     * Runs once, on the first pre-draw after layout, when bottomBar already has a measured height.
     * The listener removes itself, and returning false skips that frame so the first drawn frame
     * already has the crop view transparent and the bar pushed down.
     */
    private void playEntranceAnimation() {
        final Activity activity = getActivity();
        cropView.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                cropView.getViewTreeObserver().removeOnPreDrawListener(this);

                // Buttons and crop gestures stay locked for the whole entrance. They are
                // re-enabled in onAnimationEnd, which also unlocks orientation and hides the
                // preview.
                setControlsEnabled(false);
                cropView.lockInteraction();

                AnimatorSet animatorSet = new AnimatorSet();

                cropView.setAlpha(0.0f);
                bottomBar.setTranslationY(bottomBar.getHeight());

                ObjectAnimator cropAppearAnimator = ObjectAnimator.ofFloat(cropView, View.ALPHA, 0.0f, 1.0f);
                AnimationUtils.applyStandardInterpolator(cropAppearAnimator);
                ObjectAnimator bottomBarAppearAnimator = ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, (float)bottomBar.getHeight(), 0.0f);
                AnimationUtils.applyDecelerateInterpolator(bottomBarAppearAnimator);

                animatorSet.playTogether(cropAppearAnimator, bottomBarAppearAnimator);

                animatorSet.setDuration(175);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        orientationLocker.unlock(activity);

                        setControlsEnabled(true);
                        cropView.unlockInteraction();

                        previewView.setVisibility(View.GONE);
                    }
                });
                animatorSet.setStartDelay(16);
                animatorSet.start();

                return false;
            }
        });
    }

    /**
     * The preview padding makes its content box equal the crop rectangle. For example, a 1080x1500
     * view with crop (40,200,1040,1200) gets padding (40,200,40,300). Orientation stays locked
     * while the animation runs.
     */
    private void playExitAnimation() {
        setControlsEnabled(false);
        cropView.lockInteraction();

        exiting = true;

        // The rectangle is captured before the animation, and this same instance is later passed
        // to onCropApplied.
        final RectF cropRect = ((CropAreaProvider) cropView.overlayView()).getCropRect();
        previewView.setPadding((int) cropRect.left, (int) cropRect.top,
                (int) (cropView.getMeasuredWidth() - cropRect.right),
                (int) (cropView.getMeasuredHeight() - cropRect.bottom));

        final Activity activity = getActivity();
        orientationLocker.lock(activity);

        previewView.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator cropDisappearAnimator = ObjectAnimator.ofFloat(cropView, View.ALPHA, 0.0f);
        AnimationUtils.applyStandardInterpolator(cropDisappearAnimator);
        ObjectAnimator bottomBarDisappearAnimator = ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, (float)bottomBar.getHeight());
        AnimationUtils.applyStandardInterpolator(bottomBarDisappearAnimator);

        animatorSet.playTogether(cropDisappearAnimator, bottomBarDisappearAnimator);
        animatorSet.setDuration(175);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setControlsEnabled(true);
                cropView.unlockInteraction();
                orientationLocker.unlock(activity);

                // Calls the base close directly, because this class's close would start the exit
                // animation again.
                CropScreen.super.close();

                listener.onCropApplied(cropRect);
            }
        });
        animatorSet.start();
    }

    /**
     * Same check-and-take pattern as the avatar screen: the first caller takes the lock and
     * proceeds.
     */
    private boolean isBlocked() {
        if (clickLock.isLocked()) {
            return true;
        } else {
            clickLock.lock();
            return false;
        }
    }

    /**
     * Sets the angle label and the adjuster scroll back to zero. It does not call
     * setStraightenAngle on the crop view itself.
     */
    private void resetRotation() {
        angleText.setText("0\u00b0");
        adjuster.setCurrentScroll(0);
    }

    /**
     * Restores the geometry stored in imageState. It drops to a free ratio without animation and
     * places the overlay corners at the rectangle computed for the stored crop aspect. It copies
     * the stored geometry when present, maps it to view coordinates and applies it. The overlay
     * corners must be set before toViewCoordinates, which reads the overlay's crop width and
     * X0/Y0.
     */
    private void applyCrop() {
        cropView.stopAnimations();

        cropView.setAspectRatio(CropAspectRatio.FREE.value, false);

        RectF baseCropRect = cropView.overlayView().calculateCropRect(imageState.getCropAspect());
        cropView.overlayView().setX0(baseCropRect.left);
        cropView.overlayView().setY0(baseCropRect.top);
        cropView.overlayView().setX1(baseCropRect.right);
        cropView.overlayView().setY1(baseCropRect.bottom);

        GeometryState geometryState = imageState.getGeometryState();
        if (geometryState != null) {
            cropView.getCropController().getGeometry().set(geometryState);
        }

        CropUtils.toViewCoordinates(cropView.getCropController().getGeometry(), ((CropAreaProvider) cropView.overlayView()).getCropWidth(), ((CropAreaProvider) cropView.overlayView()).getX0(), ((CropAreaProvider) cropView.overlayView()).getY0());
        cropView.getCropController().applyGeometry();

        // Tells the listener the ratio is back to the one the screen was opened with.
        listener.onAspectRatioChanged(initialRatio);
    }

    /**
     * Lists four ratios. A pick updates currentRatio and notifies the listener at once, while the
     * crop view and the icon change 32 ms later. An unmatched id leaves currentRatio unchanged but
     * still triggers the notification and the update.
     */
    private void showAspectMenu() {
        PopupMenu menu = new PopupMenu(getActivity(), aspectButton);

        addRatioItem(menu, CropAspectRatio.FREE);
        addRatioItem(menu, CropAspectRatio.SQUARE);
        addRatioItem(menu, CropAspectRatio.STANDARD);
        addRatioItem(menu, CropAspectRatio.WIDE);

        menu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == CropAspectRatio.FREE.id) {
                    currentRatio = CropAspectRatio.FREE;
                } else if (item.getItemId() == CropAspectRatio.SQUARE.id) {
                    currentRatio = CropAspectRatio.SQUARE;
                } else if (item.getItemId() == CropAspectRatio.STANDARD.id) {
                    currentRatio = CropAspectRatio.STANDARD;
                } else if (item.getItemId() == CropAspectRatio.WIDE.id) {
                    currentRatio = CropAspectRatio.WIDE;
                }

                if (listener != null) {
                    listener.onAspectRatioChanged(currentRatio);
                }

                Picker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cropView.setAspectRatio(currentRatio.value, true);
                        updateAspectIcon();
                    }
                }, 32);

                return true;
            }
        });
        menu.show();
    }

    private void updateAspectIcon() {
        // The button is gray for FREE and accent-colored for any fixed ratio.
        if (currentRatio == CropAspectRatio.FREE) {
            aspectButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray_text));
        } else {
            aspectButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.accent));
        }
    }

    @Override
    public View createView(android.view.LayoutInflater inflater) {
        View screenView = inflater.inflate(R.layout.key_crop, null);

        previewView = screenView.findViewById(R.id.preview);
        cropView = screenView.findViewById(R.id.crop_view);
        angleText = screenView.findViewById(R.id.rotation);
        adjuster = screenView.findViewById(R.id.adjuster);
        aspectButton = screenView.findViewById(R.id.aspect_ratio);
        resetButton = screenView.findViewById(R.id.reset);
        applyButton = screenView.findViewById(R.id.crop);
        rotateButton = screenView.findViewById(R.id.rotate);
        fadeView = screenView.findViewById(R.id.shadow);
        doneButton = screenView.findViewById(R.id.done);

        screenView.findViewById(R.id.grid_button);
        screenView.findViewById(R.id.cancel_button);
        bottomBar = screenView.findViewById(R.id.bottom_bar);

        // A stored geometry that is not the default shows the preview at full alpha and restores
        // the adjuster to the stored straighten angle, for example 12.34 displayed as "12.3°".
        // Otherwise the preview is hidden and the rotation shows zero.
        if (imageState.getGeometryState() != null && !imageState.getGeometryState().isDefault()) {
            fadeInPreview(false);

            adjuster.setCurrentScroll(imageState.getGeometryState().getStraightenAngle());
            angleText.setText(String.format("%.1f\u00b0", adjuster.getCurrentRotation()));
        } else {
            fadeOutPreview(false);

            resetRotation();
        }

        aspectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBlocked()) {
                    return;
                }

                showAspectMenu();
            }
        });
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBlocked()) {
                    return;
                }

                // Restores the stored geometry, then runs the exit animation through close.
                applyCrop();
                close();
            }
        });
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBlocked()) {
                    return;
                }

                // Order matters: the geometry is saved with the overlay's aspect and then
                // converted to normalized coordinates using the overlay's current crop width and
                // origin. After that the matrix is built from the listener's rectangle, and the
                // preview bitmap is set so the exit animation shows it.
                cropView.stopAnimations();

                imageState.setGeometryState(cropView.getCropController().getGeometry(), ((CropAreaProvider) cropView.overlayView()).getCropAspectRatio());
                CropUtils.toNormalizedCoordinates(imageState.getGeometryState(), ((CropAreaProvider) cropView.overlayView()).getCropWidth(), ((CropAreaProvider) cropView.overlayView()).getX0(), ((CropAreaProvider) cropView.overlayView()).getY0());

                Matrix matrix = imageState.computeMatrix(listener.getRotatedRect(imageState.getCropAspect()));
                Bitmap bitmap = imageState.getPreviewBitmap();
                previewView.setImageBitmap(bitmap);
                listener.onImageReady(bitmap, matrix);

                // Closing is posted 16 ms later, after onImageReady has returned.
                Picker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }, 16);
            }
        });
        // The rotate and reset buttons skip the click lock. A 90-degree turn zeroes the straighten
        // angle and hides the preview, since it no longer matches the crop view.
        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.rotate90();
                cropView.stopAnimations();

                cropView.unlockInteraction();

                resetRotation();
                fadeOutPreview(true);
            }
        });
        adjuster.setScrollListener(new AdjusterView.ScrollListener() {
            @Override
            public void onScrolled(float angle) {
                // Angles with magnitude under 0.1, such as -0.04, show as "0°" instead of "-0.0°"
                // from %.1f. The label text comes from adjuster.getCurrentRotation rather than
                // from the angle argument.
                if (Math.abs(angle) < 0.1) {
                    angleText.setText("0\u00b0");
                } else {
                    angleText.setText(String.format("%.1f\u00b0", adjuster.getCurrentRotation()));
                }

                cropView.setStraightenAngle(angle);
            }
        });
        adjuster.setTransparentTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the finger moves, the crop view gets a rotation drag and shows its grid
                // lines. Any other action unlocks interaction and hides the lines. Returning false
                // lets the adjuster still handle the event.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    cropView.onRotationDrag();
                    cropView.setLinesVisible(true);
                } else {
                    cropView.unlockInteraction();
                    cropView.setLinesVisible(false);
                }

                return false;
            }
        });
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRotation();
                cropView.reset();

                cropView.stopAnimations();
                cropView.unlockInteraction();
            }
        });
        // Any crop state change fades the preview in. The boolean named animated is forwarded as
        // the enabled flag for the buttons and for adjuster touch.
        cropView.setDelegate(new CropImageView.Delegate() {
            @Override
            public void onStateChanged() {
                fadeInPreview(true);
            }

            @Override
            public void onControlsEnabledChanged(boolean animated) {
                setControlsEnabled(animated);
            }

            @Override
            public void onTouchEnabledChanged(boolean animated) {
                adjuster.setTouchEnabled(animated);
            }
        });

        updateAspectIcon();

        Bitmap source = imageState.getSourceBitmap();
        Bitmap preview = imageState.getPreviewBitmap();
        GeometryState geometryState = imageState.getGeometryState();
        // The crop view gets an image only when source, preview and geometry are all present. It
        // opens at currentRatio.
        if (source != null && (geometryState != null) && preview != null) {
            cropView.setImage(source, geometryState, currentRatio, false, true);
            previewView.setImageBitmap(preview);
        }

        playEntranceAnimation();
        return screenView;
    }

    /**
     * Controls are disabled here and re-enabled by the exit animation just before the screen is
     * removed.
     */
    @Override
    public void close() {
        cropView.stopAnimations();
        cropView.lockInteraction();

        setControlsEnabled(false);

        playExitAnimation();
    }

    @Override
    public void onTopInsetChanged(int topInset) {
        // Before exiting, the preview padding follows the overlay padding so the preview lines up
        // with the crop area. During exit it keeps the crop-rectangle padding set in
        // playExitAnimation.
        cropView.overlayView().setTopSidePadding(topInset + RectCropOverlayView.SIDE_PADDING);

        if (!exiting) {
            previewView.setPadding(RectCropOverlayView.SIDE_PADDING, topInset + RectCropOverlayView.SIDE_PADDING,
                    RectCropOverlayView.SIDE_PADDING, RectCropOverlayView.SIDE_PADDING);
        }
    }

    /**
     * The aspect button is not part of this set and stays usable, guarded only by the click lock.
     */
    public void setControlsEnabled(boolean enabled) {
        resetButton.setEnabled(enabled);
        applyButton.setEnabled(enabled);
        rotateButton.setEnabled(enabled);
        doneButton.setEnabled(enabled);

        controlsEnabled = enabled;
    }

    @Override
    public boolean onBackPressed() {
        // The back press is always consumed. With controls enabled it acts like apply, with the
        // close posted 16 ms later; with controls disabled it does nothing.
        if (controlsEnabled) {
            applyCrop();
            Picker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            }, 16);
        }

        return true;
    }
}
