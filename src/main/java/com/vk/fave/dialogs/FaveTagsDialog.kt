/*
 * Fetches all of the user's tags, then opens a dialog listing them with the page's current tags
 * checked. A tap on save sends the checked set. Only the tag-loading subscription is returned, so
 * the caller can dispose of it.
 */
package com.vk.fave.dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.base.ThrowableExt
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.fave.FaveController
import com.vk.fave.entities.FavePage
import com.vk.fave.fragments.adapters.TagsSelectedAdapter
import com.vtosters.lite.R
import io.reactivex.disposables.Disposable

/**
 * Lets the user choose the tags of a bookmarked page; the dialog closes once the server has them.
 */
object FaveTagsDialog {

    fun show(context: Context, page: FavePage): Disposable = FaveController.getTags().subscribe({ tags ->
        val adapter = TagsSelectedAdapter(tags, page.tags)
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        val dialog = VkAlertDialog.Builder(context)
            .setTitle(R.string.fave_tags_title)
            .setView(list)
            .setPositiveButton(R.string.fave_tags_save, null)
            .show()
        // The positive button is built with a null listener and given its own listener after
        // show(), because buttons exist only once the dialog is shown. Closing the dialog is left
        // to the consumer of the save result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            FaveController.setPageTags(page, adapter.selectedTags).subscribe(DismissOnBooleanConsumer<Unit>(dialog), { ThrowableExt.showToastError(it) })
        }
    }, { ThrowableExt.showToastError(it) })
}
