/*
 * Lets the user pick a square area of an image and returns that area to the hosting activity as
 * fractions of the image's width and height. The image is either passed in as a bitmap or loaded
 * in the background from a media entry, and the crop view is set up with a square ratio once the
 * bitmap is ready. On apply, the crop bounds are made relative to the image bounds and attached to
 * a result intent, which is handed to the activity. Cancel and apply share one click lock, and the
 * crop view's controls-enabled callback decides whether back presses are consumed.
 */
package com.vk.attachpicker.screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import b.h.g.m.FileUtils;

import com.vk.attachpicker.AttachResulter;
import com.vk.attachpicker.SelectionContext;
import com.vk.attachpicker.widget.ContextProgressView;
import com.vk.attachpicker.widget.EditorBottomPanel;
import com.vk.core.simplescreen.BaseScreen;
import com.vk.core.util.TimeoutLock;
import com.vk.core.util.ToastUtils;
import com.vk.crop.CropAspectRatio;
import com.vk.crop.CropImageView;
import com.vk.crop.GeometryState;
import com.vk.crop.RectCropOverlayView;
import com.vk.imageloader.VKImageLoader;
import com.vk.medianative.MediaImageEncoder;
import com.vk.mediastore.system.MediaStoreEntry;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class AvatarAreaSelectionScreen extends BaseScreen {
    /**
     * Exactly one of mediaEntry and bitmap is non-null after construction. For the entry path,
     * bitmap is filled in later by loadImage.
     */
    private final MediaStoreEntry mediaEntry;
    private Bitmap bitmap;
    private EditorBottomPanel bottomPanel;
    private CropImageView cropView;
    private ContextProgressView progressView;
    /**
     * Non-null only while a background load is in flight, so a second loadImage call during that
     * time does nothing.
     */
    private Disposable loadDisposable;
    private boolean backEnabled = true;

    public AvatarAreaSelectionScreen(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.mediaEntry = null;
    }

    public AvatarAreaSelectionScreen(MediaStoreEntry mediaEntry) {
        this.mediaEntry = mediaEntry;
        this.bitmap = null;
    }

    /**
     * Returns 0 instead of Infinity or NaN when the divisor is zero, for example with an image
     * bound of zero width.
     */
    private float safeDivide(float x, float y) {
        if (y == 0.0f) {
            return 0.0f;
        }
        return x / y;
    }

    /**
     * Cancel and apply share this lock, so a tap on either one blocks both until the lock times
     * out.
     */
    private final TimeoutLock clickLock = new TimeoutLock(1000);

    /**
     * Checking and taking the lock happen in one call, so the first caller gets false and
     * proceeds, and later callers get true until the lock expires.
     */
    private boolean isBlocked() {
        if (clickLock.isLocked()) {
            return true;
        } else {
            clickLock.lock();
            return false;
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View screenView = inflater.inflate(R.layout.key_avatar_area_selection, null);

        cropView = screenView.findViewById(R.id.crop_view);
        bottomPanel = screenView.findViewById(R.id.bottom_panel);
        progressView = screenView.findViewById(R.id.progress_view);

        bottomPanel.setOnCancelClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBlocked()) {
                    return;
                }

                close();
            }
        });
        bottomPanel.setOnApplyClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBlocked()) {
                    return;
                }

                cropView.stopAnimations();

                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                try {
                    RectF cropArea = cropView.getCropController().getCropBounds();
                    RectF boundArea = cropView.getCropController().getImageBounds();

                    // Shift both rects so that the image bounds start at the origin
                    float dx = -boundArea.left;
                    float dy = -boundArea.top;

                    // Example: image bounds (20,40,220,240) and crop (70,90,170,190) give dx=-20
                    // and dy=-40, so the image becomes (0,0,200,200) and the crop becomes
                    // (50,50,150,150).
                    cropArea.left += dx;
                    cropArea.top += dy;
                    cropArea.right += dx;
                    cropArea.bottom += dy;

                    boundArea.left += dx;
                    boundArea.top += dy;
                    boundArea.right += dx;
                    boundArea.bottom += dy;

                    Intent intent;
                    // The entry path reuses the picked media entry. The bitmap path first writes
                    // it to a temporary JPEG file, and any failure there ends in the catch block
                    // below.
                    if (mediaEntry != null) {
                        intent = SelectionContext.resultFromEntry(mediaEntry);
                    } else {
                        File output = FileUtils.createTempImageFile();
                        MediaImageEncoder.encodeJpeg(bitmap, output);
                        intent = SelectionContext.resultFromFile(output);
                    }

                    // After the shift, right and bottom equal the image width and height. With the
                    // example above, the crop becomes left 50/200 = 0.25 and right 150/200 = 0.75.
                    intent.putExtra("cropLeft", safeDivide(cropArea.left, boundArea.right));
                    intent.putExtra("cropTop", safeDivide(cropArea.top, boundArea.bottom));
                    intent.putExtra("cropRight", safeDivide(cropArea.right, boundArea.right));
                    intent.putExtra("cropBottom", safeDivide(cropArea.bottom, boundArea.bottom));
                    ((AttachResulter) activity).finishWithResult(intent);
                } catch (Exception e) {
                    ToastUtils.show(R.string.attach_common_error);
                }
            }
        });
        cropView.setDelegate(new CropImageView.Delegate() {
            @Override
            public void onStateChanged() {
            }

            @Override
            public void onControlsEnabledChanged(boolean enabled) {
                // While the crop view reports its controls as disabled, back presses are swallowed
                // by onBackPressed.
                setBackEnabled(enabled);
            }

            @Override
            public void onTouchEnabledChanged(boolean enabled) {
            }
        });

        loadImage();
        return screenView;
    }

    @Override
    public void close() {
        // Animations are stopped and interaction is locked before the screen closes, so no gesture
        // keeps acting on the crop view while it is torn down.
        cropView.stopAnimations();
        cropView.lockInteraction();

        super.close();
    }

    @Override
    public void onTopInsetChanged(int topInset) {
        // Keeps the crop overlay below the top inset, with the usual side padding added on top of
        // it.
        cropView.overlayView().setTopSidePadding(topInset + RectCropOverlayView.SIDE_PADDING);
    }

    /**
     * A bitmap passed in is used at once. Otherwise the entry's uri is decoded on the io scheduler
     * and delivered on the main thread, because setupCropView touches views.
     */
    private void loadImage() {
        if (bitmap != null) {
            setupCropView();
        } else {
            if (loadDisposable != null) {
                return;
            }

            loadDisposable = VKImageLoader.loadBitmap(mediaEntry.uri, VKImageLoader.defaultOptions(true))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap source) throws Exception {
                            // The bitmap is stored before setupCropView runs, because that method
                            // reads the field.
                            AvatarAreaSelectionScreen.this.bitmap = source;
                            loadDisposable = null;

                            setupCropView();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable t) throws Exception {
                            // Clearing the handle allows another load later. The screen then hides
                            // the spinner, shows the error toast and closes itself.
                            loadDisposable = null;
                            progressView.setVisibility(View.GONE);
                            ToastUtils.show(R.string.attach_common_error);
                            close();
                        }
                    });
        }
    }

    /**
     * Requires a non-null bitmap. It hides the progress view and gives the crop view a normalized
     * geometry sized to the bitmap, locked to a square ratio.
     */
    private void setupCropView() {
        progressView.setVisibility(View.GONE);

        GeometryState geometryState = new GeometryState(bitmap.getWidth(), bitmap.getHeight());
        geometryState.normalize();
        cropView.setImage(bitmap, geometryState, CropAspectRatio.SQUARE, true, false);
    }

    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press without closing while controls are disabled.
        if (!backEnabled) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }
}
