/*
 * Binds one shopping cell's image and discount badge from a tag link. The image is chosen by the
 * cell's width, so it is loaded only after layout. The badge appears only when the caller asks for
 * discounts, the link has a product, and that product's discount is positive.
 */
package com.vk.catalog2.core.holders.shopping

import android.view.View
import android.widget.TextView
import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.StringResources
import com.vk.dto.tags.TagLink
import com.vk.extensions.runOnLayout
import com.vk.extensions.setGone
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import kotlin.math.abs

internal class ImageContentHolder(
    private val cellView: View,
    componentView: View
) {

    private val discountView: TextView = componentView.findViewById(CatalogIds.discount)
    private val imageView: VKImageView = componentView.findViewById(CatalogIds.image)

    fun bind(tagLink: TagLink, showDiscount: Boolean) {
        // Waits for layout so that cellView.width is measured before an image size is picked.
        imageView.runOnLayout {
            // getImageByWidth can return null; the null source is still passed to load.
            val imageSize = tagLink.photo.getImageByWidth(cellView.width)?.sourceUrl
            imageView.load(imageSize)
        }
        imageView.contentDescription = tagLink.title
        val product = tagLink.product
        // Check if we should show discount value.
        if (showDiscount && product != null) {
            // Show discount value only if it is positive.
            val isVisible = product.discount > 0
            discountView.setVisible(isVisible)
            if (product.discount > 0) {
                // Only positive discounts get here, so abs leaves the value unchanged; a discount
                // of 15 is formatted into the template as 15.
                discountView.text =
                    discountView.resources.getString(
                        StringResources.catalog_product_discount_template,
                        abs(product.discount)
                    )
            }
        } else {
            // Covers both showDiscount being false and a link with no product.
            discountView.setGone()
        }
    }
}
