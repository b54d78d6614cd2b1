/*
 * Handles a tap on an album option by passing it to the bottom sheet at once and then dismissing
 * the sheet after the system's short animation time.
 */
package com.vk.catalog2.video

import android.content.Context
import android.view.View
import com.vk.core.dialogs.adapter.ModalAdapter

class AlbumItemClickListener(
    private val context: Context
) : ModalAdapter.OnItemClickListener<VideoCatalogAlbumBottomSheet.Options> {

    override fun onItemClick(view: View, options: VideoCatalogAlbumBottomSheet.Options, position: Int) {
        VideoCatalogAlbumBottomSheet.onOptionSelected(view.context, options)
        view.postDelayed({ VideoCatalogAlbumBottomSheet.dismiss() }, context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
    }
}
