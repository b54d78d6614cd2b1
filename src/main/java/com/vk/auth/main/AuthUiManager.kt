package com.vk.auth.main

import android.content.Context
import android.net.Uri
import androidx.annotation.DrawableRes
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Makes the views of the sign-in screens that need the app's image loading.
 */
object AuthUiManager {

    /** A round image view that shows [placeholder] until its picture loads. */
    class ImageLoader(context: Context, @DrawableRes placeholder: Int) {
        val view = SimpleDraweeView(context).apply {
            hierarchy.setPlaceholderImage(placeholder)
            // This is set on the hierarchy, so the placeholder is cut to a circle as well as the
            // loaded picture.
            hierarchy.roundingParams = RoundingParams.asCircle()
        }

        /**
         * A null uri loads nothing, so the placeholder stays showing.
         */
        fun load(uri: Uri?) = view.setImageURI(uri, null)
    }

    fun createImageLoader(context: Context, @DrawableRes placeholder: Int) = ImageLoader(context, placeholder)
}
