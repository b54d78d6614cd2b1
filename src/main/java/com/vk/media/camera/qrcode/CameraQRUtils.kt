package com.vk.media.camera.qrcode

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ResultPoint
import com.google.zxing.common.HybridBinarizer
import vk.media.camera.frames.Frame

/**
 * Finds QR codes in camera frames.
 */
object CameraQRUtils {

    /** A code found in a frame: its text and its finder points in frame coordinates. */
    class QrDetectionResult(val text: String, val points: Array<ResultPoint>, val frameWidth: Int, val frameHeight: Int)

    /**
     * This one reader is shared and limited to QR codes. [detect] is synchronized because the
     * reader keeps state between calls.
     */
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)))
    }

    /** @return the code in an NV21 [frame], or null when it holds none. */
    @Synchronized
    fun detect(frame: Frame): QrDetectionResult? {
        // NV21 stores the luminance plane first, at one byte per pixel. The whole frame is read,
        // uncropped and unmirrored.
        val source = PlanarYUVLuminanceSource(frame.data, frame.width, frame.height, 0, 0, frame.width, frame.height, false)
        return try {
            val result = reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
            QrDetectionResult(result.text, result.resultPoints ?: emptyArray(), frame.width, frame.height)
        } catch (e: ReaderException) {
            null
        } finally {
            // The reader is reset after every attempt, found or not, so no state carries into the
            // next frame.
            reader.reset()
        }
    }
}
