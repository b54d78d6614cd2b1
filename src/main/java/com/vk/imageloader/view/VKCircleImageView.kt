package com.vk.imageloader.view

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.generic.RoundingParams

/**
 * An image view that crops its image to a circle, as for avatars.
 */
class VKCircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : VKImageView(context, attrs, defStyle) {

    init {
        // Applied at construction, so every instance, including ones inflated from XML, is
        // circular.
        hierarchy.roundingParams = RoundingParams.asCircle()
    }
}
