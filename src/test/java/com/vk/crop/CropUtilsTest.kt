/*
 * Checks CropUtils on real pixels and geometry: cropping a marked bitmap region, sizing the output
 * from the crop aspect and a target size, and converting a GeometryState to normalized coordinates
 * and back. The crop tests build a CropAreaProvider with createCropAreaProvider, in one case
 * overriding only its origin through Kotlin delegation. The last test scales and translates a
 * state, converts it both ways, and compares the matrices.
 */
package com.vk.crop

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics mode makes Robolectric draw actual pixels, so getPixel reads what the crop
 * produced.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropUtilsTest {

    @Test
    fun cropsTheFramedPartOfTheBitmap() {
        val source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        source.eraseColor(Color.RED)
        // Paints the bottom-right quadrant (x 100–199, y 50–99) blue on the red 200×100 source.
        for (x in 100 until 200) for (y in 50 until 100) source.setPixel(x, y, Color.BLUE)
        // Delegates everything to a 50×25 provider but moves its origin to (100, 50), so the
        // framed area starts inside the blue quadrant.
        val crop = object : CropAreaProvider by CropUtils.createCropAreaProvider(50, 25) {
            override fun getX0() = 100f
            override fun getY0() = 50f
        }

        // With a 2:1 crop and a result size of 100, the expected output is 100×50, and both
        // sampled corners should be blue.
        val result = CropUtils.cropBitmap(source, crop, Matrix(), 100)!!

        assertEquals(100, result.width)
        assertEquals(50, result.height)
        assertEquals(Color.BLUE, result.getPixel(10, 10))
        assertEquals(Color.BLUE, result.getPixel(90, 45))
    }

    @Test
    fun tallCropKeepsTheLongerSideAtTheResultSize() {
        val crop = CropUtils.createCropAreaProvider(50, 100)
        // A 1:2 crop with a result size of 200 should make the height 200 and the width 100.
        val result = CropUtils.cropBitmap(Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888), crop, Matrix(), 200)!!
        assertEquals(100, result.width)
        assertEquals(200, result.height)
        assertEquals(RectF(0f, 0f, 50f, 100f), crop.cropRect)
    }

    @Test
    fun normalizedGeometryMapsBackToTheSameViewPlace() {
        val state = GeometryState(400f, 300f)
        state.scale(2f, 0f, 0f)
        state.translate(150f, 120f)
        val inView = state.getMatrix()

        // Expected centers are 0.5 and 0.4 for these arguments; converting back with the same
        // arguments must restore the original matrix exactly.
        CropUtils.toNormalizedCoordinates(state, 200f, 50f, 40f)
        assertEquals(0.5f, state.centerX, 1e-4f)
        assertEquals(0.4f, state.centerY, 1e-4f)
        CropUtils.toViewCoordinates(state, 200f, 50f, 40f)

        assertEquals(inView, state.getMatrix())
    }
}
