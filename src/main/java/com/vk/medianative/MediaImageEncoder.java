/*
 * Compresses a bitmap as JPEG into a file through one private helper, at quality 90 or at the
 * maximum of 100.
 */
package com.vk.medianative;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmaps to JPEG files.
 */
public final class MediaImageEncoder {

    private static final int DEFAULT_QUALITY = 90;
    private static final int MAX_QUALITY = 100;

    private MediaImageEncoder() {
    }

    public static void encodeJpeg(Bitmap bitmap, File output) throws IOException {
        encode(bitmap, output, DEFAULT_QUALITY);
    }

    public static void encodeJpegWithoutCompression(Bitmap bitmap, File output) throws IOException {
        encode(bitmap, output, MAX_QUALITY);
    }

    private static void encode(Bitmap bitmap, File output, int quality) throws IOException {
        // try-with-resources closes the stream even when compression fails, and FileOutputStream
        // truncates any existing file first.
        try (OutputStream stream = new FileOutputStream(output)) {
            // compress reports failure by returning false, which is turned here into an
            // IOException naming the file.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
                throw new IOException("Can't encode " + output);
            }
        }
    }
}
