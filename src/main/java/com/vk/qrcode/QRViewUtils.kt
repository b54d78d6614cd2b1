package com.vk.qrcode

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.vk.bridges.AuthBridge
import com.vk.cameraui.R

/**
 * Makes and shares the user's own QR code.
 */
object QRViewUtils {

    fun myLink() = "https://vk.com/id${AuthBridge.get().getUserId()}"

    /** Offers the user's own link to other apps. */
    fun open(context: Context) = share(context, myLink())

    fun share(context: Context, link: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
        context.startActivity(Intent.createChooser(send, context.getString(R.string.qr_share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun createBitmap(text: String, size: Int): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) 0xff000000.toInt() else -1 }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
