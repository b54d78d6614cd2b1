/*
 * Subclasses supply the action list and the selection handler. show builds an adapter from those
 * actions, opens a titled ModalBottomSheet and keeps it in currentSheet. A click runs
 * onActionSelected, then closes the kept sheet after a delay. The dismiss listener, the delayed
 * close and dismiss all clear currentSheet, so later calls do nothing to a sheet that is already
 * closed.
 */
package com.vk.core.dialogs.bottomsheet

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import com.vk.core.R
import com.vk.core.dialogs.adapter.ModalAdapter
import com.vk.core.ui.themes.VKThemeHelper

abstract class ModalBottomSheetMenu {
    private var currentSheet: ModalBottomSheet? = null

    private fun createAdapter(context: Context): ModalAdapter<MenuBottomSheetAction> {
        return ModalAdapter.Builder<MenuBottomSheetAction>().apply {
            // Items are inflated with the themed context from VKThemeHelper, not with the context
            // passed to show.
            setLayout(R.layout.actions_popup_item, LayoutInflater.from(VKThemeHelper.themedContext()))
            setBinder(DefaultItemBinder())
            setClickListener(object : ModalAdapter.OnItemClickListener<MenuBottomSheetAction> {
                override fun onItemClick(v: View, model: MenuBottomSheetAction, pos: Int) {
                    onActionSelected(v.context, model)
                    // The close waits config_shortAnimTime milliseconds, read from the context
                    // given to show, so the sheet stays up briefly after the action runs.
                    v.postDelayed({
                        currentSheet?.dismiss()
                        currentSheet = null
                    }, context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                }
            })
        }.build()
    }

    abstract fun getActions(): List<MenuBottomSheetAction>

    abstract fun onActionSelected(context: Context, action: MenuBottomSheetAction)

    fun show(context: Context, title: String): ModalBottomSheet {
        val adapter = createAdapter(context)
        adapter.setItems(getActions())
        val builder = ModalBottomSheet.Builder(context)
        builder.setOnDismissListener(DialogInterface.OnDismissListener { currentSheet = null })
        builder.setAdapter(adapter)
        val sheet = builder.setTitle(title).show()
        currentSheet = sheet
        return sheet
    }

    fun dismiss() {
        currentSheet?.dismiss()
        currentSheet = null
    }
}
