/*
 * Builds a blurred, darkened copy of a source bitmap as a Fresco postprocessor: process copies the
 * source into a new bitmap of the same size, blurs it natively by blurRadius, then paints
 * overlayColor over the whole area. The cache key is built from the same two settings, so a result
 * cached for one configuration is not reused for another.
 */
package b.h.g.n.b;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.vk.imageloader.ImageLoaderUtils;
import com.vk.medianative.MediaNative;

public class BlurTransform extends BasePostprocessor {

    private int blurRadius = 5;
    /**
     * Used when only the radius constructor is called; the colour is painted over the blurred
     * pixels, so its alpha decides how much of the blur shows through.
     */
    private int overlayColor = 0xB4000000;

    public BlurTransform(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public BlurTransform(int blurRadius, int overlayColor) {
        this(blurRadius);
        this.overlayColor = overlayColor;
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // The key includes the radius and overlay colour, so transforms with different settings
        // keep separate cached results.
        return new SimpleCacheKey("BlurTransform:" + blurRadius + ":" + overlayColor);
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        CloseableReference<Bitmap> resultHolder = bitmapFactory.createBitmap(sourceBitmap.getWidth(),
            sourceBitmap.getHeight());
        try {
            try {
                Bitmap bitmap = resultHolder.get();
                ImageLoaderUtils.copyBitmap(sourceBitmap, bitmap);
                MediaNative.blurBitmap(bitmap, blurRadius);
                Canvas tmpCanvas = new Canvas(bitmap);
                Paint overlayPaint = new Paint();
                overlayPaint.setColor(overlayColor);
                tmpCanvas.drawRect(0, 0, tmpCanvas.getWidth(), tmpCanvas.getHeight(), overlayPaint);
                // The caller gets its own clone, and the finally block then closes the local
                // reference, so the bitmap stays alive only through that clone.
                return CloseableReference.cloneOrNull(resultHolder);
            } catch (UnsatisfiedLinkError ex) {
                // Native blur is unavailable: return an unblurred copy of the source
                CloseableReference.closeSafely(resultHolder);
                // Reassigning resultHolder makes the finally block close this replacement instead
                // of the first bitmap, which is already closed.
                resultHolder = bitmapFactory.createBitmap(sourceBitmap);
                return CloseableReference.cloneOrNull(resultHolder);
            }
        } finally {
            CloseableReference.closeSafely(resultHolder);
        }
    }

    @Override
    public String getName() {
        return "BlurTransform";
    }
}
