/*
 * Downloads ad images and decodes each into a bitmap, which is stored back on its ImageData so
 * later callers find it already set. The factories wrap one or more images in a loader, and load
 * walks them one at a time on a worker thread. loadImage ties this to a view: it loads in the
 * background and then sets the bitmap on the main thread.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.my.target.common.models.ImageData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Downloads and decodes ad images into their ImageData.
 */
public final class ImageLoader {
    @NonNull
    private final List<ImageData> images;

    private ImageLoader(@NonNull List<ImageData> images) {
        this.images = images;
    }

    @NonNull
    public static ImageLoader forImages(@NonNull List<ImageData> images) {
        // The list is copied, so later changes to the caller's list do not alter which images this
        // loader walks.
        return new ImageLoader(new ArrayList<>(images));
    }

    @NonNull
    public static ImageLoader forImage(@NonNull ImageData image) {
        return new ImageLoader(Collections.singletonList(image));
    }

    /** Shows the image at once when loaded, otherwise loads it in the background first. */
    public static void loadImage(@NonNull final ImageData image, @NonNull final ImageView view) {
        if (image.getBitmap() != null) {
            view.setImageBitmap(image.getBitmap());
            return;
        }
        // Only the application context goes into the background task, so the task holds no
        // reference to the view's activity context.
        final Context context = view.getContext().getApplicationContext();
        AsyncCommand.runInBackground(new Runnable() {
            @Override
            public void run() {
                forImage(image).load(context);
                AsyncCommand.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after load has finished; if the download or decode failed, the
                        // bitmap is null and the view is cleared.
                        view.setImageBitmap(image.getBitmap());
                    }
                });
            }
        });
    }

    @WorkerThread
    public void load(@NonNull Context context) {
        for (ImageData image : images) {
            // An image that already has a bitmap is not downloaded again.
            if (image.getBitmap() != null) {
                continue;
            }
            byte[] body = HttpAdRequest.get(image.getUrl());
            // A missing body skips decoding, and bytes that BitmapFactory cannot decode also give
            // null.
            Bitmap bitmap = body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
            if (bitmap == null) {
                Tracer.logIfEnabled("cannot load image " + image.getUrl());
            }
            // Null is stored for a failed image too, so its bitmap stays null and a later load
            // tries it again.
            image.setBitmap(bitmap);
        }
    }
}
