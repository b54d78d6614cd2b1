/*
 * Crops and rescales images for a crop editor. cropBitmap sizes an output bitmap from the crop's
 * aspect ratio, then draws the source through a copy of its matrix that fitMatrixToCrop reshapes
 * so the crop area fills the output. The other helpers scale Android matrices by ratios of scale
 * values, fit a rectangle of a given aspect ratio inside a padded area, build a CropAreaProvider
 * spanning a whole image, and move a GeometryState between view and normalized coordinates. The
 * only shared state is one filtering Paint used for every draw.
 */
package com.vk.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.vk.core.util.BitmapUtils;
import com.vk.log.L;

public class CropUtils {

	/**
	 * Bitmap filtering smooths the source when the matrix scales it.
	 */
	private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public static Bitmap cropBitmap(Bitmap source, CropAreaProvider cropArea, Matrix sourceMatrix, int resultSizePx) {
		// compute result bitmap size

		int resultWidth = resultSizePx;
		int resultHeight = (int) (resultSizePx / cropArea.getCropAspectRatio());
		float normalizingScale = 1f * resultSizePx / resultHeight;

		// Makes the longer side equal resultSizePx. For size 1000 and aspect 0.5, the height is
		// first 2000 and normalizingScale is 0.5, so the result becomes 500 by 1000. Aspect 2
		// gives 1000 by 500 without entering here.
		if (resultHeight > resultSizePx) {
			resultWidth = (int) (1f * resultSizePx * normalizingScale);
			resultHeight = resultSizePx;
		}

		final Bitmap result = BitmapUtils.createBitmap(resultWidth, resultHeight);

		// If allocation fails, the caller gets null and nothing is drawn.
		if (result == null) {
			L.e("can't crop bitmap");
			return null;
		}

		final Matrix fittedResultMatrix = fitMatrixToCrop(sourceMatrix, cropArea, resultWidth);
		final Canvas canvas = new Canvas(result);
		canvas.drawBitmap(source, fittedResultMatrix, paint);
		return result;
	}

	public static Matrix scaleMatrix(Matrix sourceMatrix, float currentScale, float newScale) {
		final Matrix result = new Matrix(sourceMatrix);
		// Post-scaling about the origin applies the ratio on top of the existing transform;
		// current 2 and new 3 multiply everything by 1.5.
		final float s = newScale / currentScale;
		result.postScale(s, s, 0, 0);

		return result;
	}

	public static Matrix scaleMatrixToRect(Matrix sourceMatrix, float currentScale, float newScale, RectF targetRect) {
		final Matrix result = new Matrix(sourceMatrix);
		final float s = newScale / currentScale;
		result.postScale(s, s, 0, 0);
		// The two scales together multiply by the targetRect width over currentScale: current 2,
		// new 4 and width 800 give 2 times 200, which is 400.
		final float f = targetRect.width() / newScale;
		result.postScale(f, f, 0, 0);
		return result;
	}

	private static Matrix fitMatrixToCrop(Matrix sourceMatrix, CropAreaProvider cropArea, int resultWidth) {
		final Matrix result = new Matrix(sourceMatrix);
		final float fittedMatrixScale = 1f * resultWidth / cropArea.getCropWidth();
		// The margin shift and the scale about half the result width together act as a plain scale
		// by fittedMatrixScale about the origin. With result 1000 and crop 500, x 100 becomes 350,
		// then 500 + 2(350 - 500) = 200. The final shift moves the crop's top-left corner to 0, 0.
		// The X margin and the half width serve both axes.
		final float fitMarginX = (resultWidth - cropArea.getCropWidth()) / 2;
		result.postTranslate(fitMarginX, fitMarginX);
		result.postScale(fittedMatrixScale, fittedMatrixScale, resultWidth / 2, resultWidth / 2);
		result.postTranslate(-cropArea.getX0() * fittedMatrixScale, -cropArea.getY0() * fittedMatrixScale);
		return result;
	}

	public static RectF computeCropRect(float aspectRatio, float width, float height, float rectPaddingLeft, float rectPaddingTop, float rectPaddingRight, float rectPaddingBottom) {
		float outerAreaWidth = width - rectPaddingLeft - rectPaddingRight;
		float outerAreaHeight = height - rectPaddingTop - rectPaddingBottom;

		float size = Math.min(outerAreaWidth, outerAreaHeight);
		float areaAspectRatio = 1f * outerAreaWidth / outerAreaHeight;

		float cropAreaHalfWidth = outerAreaWidth / 2;
		float cropAreaHalfHeight = outerAreaHeight / 2;
		float X0, X1;
		float Y0, Y1;
		float centerX = rectPaddingLeft + cropAreaHalfWidth;
		float centerY = rectPaddingTop + cropAreaHalfHeight;
		// Near-square ratios take the square of the shorter side. Otherwise the rectangle fills
		// the limiting side: an 800 by 600 area with aspect 2 keeps width 800 and gets a height of
		// 400, centred.
		if (Math.abs(1 - aspectRatio) < 0.0001f) {
			X0 = centerX - size / 2;
			X1 = centerX + size / 2;
			Y0 = centerY - size / 2;
			Y1 = centerY + size / 2;
		} else if (aspectRatio > areaAspectRatio) {
			float croppedAreaHalfHeight = outerAreaWidth / aspectRatio / 2;
			X0 = centerX - cropAreaHalfWidth;
			X1 = centerX + cropAreaHalfWidth;
			Y0 = centerY - croppedAreaHalfHeight;
			Y1 = centerY + croppedAreaHalfHeight;
		} else {
			float croppedAreaHalfWidth = aspectRatio * outerAreaHeight / 2;
			X0 = centerX - croppedAreaHalfWidth;
			X1 = centerX + croppedAreaHalfWidth;
			Y0 = centerY - cropAreaHalfHeight;
			Y1 = centerY + cropAreaHalfHeight;
		}
		return new RectF(X0, Y0, X1, Y1);
	}

    /**
     * The crop covers the whole width by height image from the origin, so X0 and Y0 stay 0
     * and X1, Y1 are the width and height.
     */
    public static CropAreaProvider createCropAreaProvider(final int width, final int height) {
        // This is integer division, so an odd width of 5 gives a centre of 2, not 2.5.
        final float centerX = width / 2;
        final float centerY = height / 2;
        final float aspect = 1.0f * width / height;
        return new CropAreaProvider() {

            @Override
            public float getX1() {
                return width;
            }

            @Override
            public float getX0() {
                return 0;
            }

            @Override
            public float getY1() {
                return height;
            }

            @Override
            public float getY0() {
                return 0;
            }

            @Override
            public float getCropWidth() {
                return width;
            }

            @Override
            public float getCropHeight() {
                return height;
            }

            @Override
            public float getCropAspectRatio() {
                return aspect;
            }

            @Override
            public float getCenterX() {
                return centerX;
            }

            @Override
            public float getCenterY() {
                return centerY;
            }
        };
    }

    public static void applyScaleTranslate(GeometryState state, float scale, float translateX, float translateY) {
        // Scales about the origin relative to the default, then shifts.
        final float scaleRatio = scale / CropConsts.DEFAULT_SCALE;
        state.scale(scaleRatio, 0, 0);
        state.translate(translateX, translateY);
    }

    public static void reverseScaleTranslate(GeometryState state, float scale, float translateX, float translateY) {
        // Mirrors applyScaleTranslate: it undoes the shift first, then scales by the inverted
        // ratio.
        state.translate(-translateX, -translateY);
        final float scaleRatio = CropConsts.DEFAULT_SCALE / scale;
        state.scale(scaleRatio, 0, 0);
    }

    /** Turns geometry kept relative to a unit-wide crop at the origin into view coordinates. */
    public static void toViewCoordinates(GeometryState state, float cropWidth, float cropX0, float cropY0) {
        state.scale(cropWidth, 0, 0);
        state.translate(cropX0, cropY0);
    }

    /** The reverse of toViewCoordinates: geometry independent of the view's size. */
    public static void toNormalizedCoordinates(GeometryState state, float cropWidth, float cropX0, float cropY0) {
        // Removes the view offset before dividing by the width, the reverse order of
        // toViewCoordinates.
        state.translate(-cropX0, -cropY0);
        state.scale(1f / cropWidth, 0, 0);
    }

}
