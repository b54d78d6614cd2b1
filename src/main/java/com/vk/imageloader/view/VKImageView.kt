/*
 * Adds one helper that wraps a color in a ColorDrawable and shows it as the placeholder while the
 * image loads.
 */
package com.vk.imageloader.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet

/**
 * The app's image view.
 */
open class VKImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : GenericVKImageView(context, attrs, defStyle) {

    fun setPlaceholderColor(color: Int) = setPlaceholderImage(ColorDrawable(color))
}
