/*
 * Box-blurs a bitmap in place. Its pixels are read into an int array, blurred along rows into a
 * second buffer, then blurred along columns back into the first array and written back to the
 * bitmap.
 */
package com.vk.medianative;

import android.graphics.Bitmap;

/**
 * The app's image helpers that run on the bitmap's pixels.
 */
public final class MediaNative {

    private MediaNative() {
    }

    /**
     * Blurs the bitmap in place with a box blur of the given radius, one horizontal and one
     * vertical pass.
     */
    public static void blurBitmap(Bitmap bitmap, int radius) {
        // A radius below 1 would average nothing, so the bitmap is left as it is.
        if (radius < 1) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        // For rows, each line is width pixels long, lines start width apart and pixels step by 1;
        // the column pass swaps these values so it walks down each column.
        blurPass(pixels, pass, width, height, radius, 1, width);
        blurPass(pass, pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so with radius 2, pixel 0 averages 3 pixels
                // while inner pixels average 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = in[start + k * step];
                    // The unsigned shift keeps alpha in 0..255 instead of sign-extending it.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                // Each channel is averaged with integer division, which rounds down.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
