/*
 * Shows a video album's option sheet and, for DELETE, a confirmation dialog. Because it is a
 * singleton object, show stores the album and the delete callback in fields that later calls read.
 * onOptionSelected does nothing unless show has run first. dismiss closes the stored sheet and
 * forgets it.
 */
package com.vk.catalog2.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.LayoutResources
import com.vk.catalog2.core.R
import com.vk.core.dialogs.adapter.ModalAdapter
import com.vk.core.dialogs.adapter.ModalItemBinder
import com.vk.core.dialogs.adapter.ViewReferrer
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.dto.video.VideoAlbum

/**
 * The options sheet of a video album: open it or delete it (after a confirmation).
 */
object VideoCatalogAlbumBottomSheet {

    /**
     * Each constant becomes one row of the sheet, titled by the string resource titleId.
     */
    enum class Options(val titleId: Int) { DELETE(R.string.video_album_delete) }

    /**
     * These fields hold only the most recent show call's album, callback and sheet, so a second
     * show replaces the first.
     */
    private var sheet: ModalBottomSheet? = null
    private var album: VideoAlbum? = null
    private var onDeleted: () -> Unit = {}

    fun show(context: Context, album: VideoAlbum, onDeleted: () -> Unit) {
        this.album = album
        this.onDeleted = onDeleted
        val adapter = ModalAdapter.Builder<Options>()
            .setLayout(LayoutResources.catalog_sheet_option, LayoutInflater.from(context))
            .setBinder(object : ModalItemBinder<Options>() {
                // Caches the title view so that bind can look it up by id without searching the
                // row again.
                override fun createViewReferrer(view: View) = ViewReferrer().apply { add(view.findViewById(CatalogIds.title)) }

                override fun bind(holder: ViewReferrer, item: Options, position: Int) {
                    holder.find<TextView>(CatalogIds.title).setText(item.titleId)
                }
            })
            .setClickListener(AlbumItemClickListener(context))
            .setItems(Options.values().toList())
            .build()
        // The sheet is titled with the album's title and kept so that dismiss can close it.
        sheet = ModalBottomSheet.Builder(context).setTitle(album.title).setAdapter(adapter).show()
    }

    fun onOptionSelected(context: Context, options: Options) {
        // Without an album stored by show there is nothing to act on.
        val album = album ?: return
        when (options) {
            // Deletion waits for the positive button. The negative button has no listener, so it
            // only closes the dialog.
            Options.DELETE -> AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.video_album_delete_confirm, album.title))
                .setPositiveButton(R.string.video_album_delete, AlbumActionClickListener(album, options, context, onDeleted))
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    /**
     * Clearing the field makes a second dismiss call do nothing. The album and the callback stay
     * stored.
     */
    fun dismiss() {
        sheet?.dismiss()
        sheet = null
    }
}
