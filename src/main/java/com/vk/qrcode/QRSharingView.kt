package com.vk.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.extensions.fadeIn
import com.vk.core.util.Screen
import com.vtosters.lite.data.Analytics

/**
 * "My QR": the user's code with their name and link; a tap on it shares the link.
 */
class QRSharingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val image = ImageView(context)
    private val name = TextView(context)
    val link = TextView(context)
    var code: Bitmap? = null
        private set
    private var ref = ""

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(image, LayoutParams(Screen.dp(CODE_SIZE_DP), Screen.dp(CODE_SIZE_DP)))
        addView(name)
        addView(link)
        setOnClickListener {
            Analytics.event("qr_scanner").put("action", "share").put("ref", ref).send()
            QRViewUtils.share(context, link.text.toString())
        }
    }

    fun setRef(ref: String) {
        this.ref = ref
    }

    fun bind(url: String, userName: String, animate: Boolean) {
        code = QRViewUtils.createBitmap(url, Screen.dp(CODE_SIZE_DP))
        image.setImageBitmap(code)
        name.text = userName
        link.text = url
        if (animate) image.fadeIn()
    }

    private companion object {
        const val CODE_SIZE_DP = 200
    }
}
