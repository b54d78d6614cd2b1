/*
 * Shows two snackbars from a pair of buttons. Each button calls its own builder method, and the
 * two methods differ only in the extra `true` passed to `VkSnackbar.Builder`. Each snackbar's
 * action calls the same method again, so tapping the action shows another snackbar of the same
 * kind.
 */
package com.vk.components.holders

import android.view.ViewGroup
import android.widget.Button
import com.vk.core.dialogs.snackbar.VkSnackbar
import com.vtosters.lite.ui.holder.RecyclerHolder

class SnackbarComponentsViewHolder(viewGroup: ViewGroup) : RecyclerHolder<Unit>(R.layout.holder_components_snackbar, viewGroup) {

    private val normalSnackbarButton: Button = itemView.findViewById(R.id.normalSnackbar)
    private var darkSnackbarButton: Button = itemView.findViewById(R.id.darkSnackbar)

    init {
        normalSnackbarButton.setOnClickListener {
            showNormalSnackbar()
        }

        darkSnackbarButton.setOnClickListener {
            showDarkSnackbar()
        }

    }

    //region Show snackbar

    private fun showDarkSnackbar() {

        // This is the only builder call that passes the extra `true` argument; the icon, message
        // and action match the normal variant.
        VkSnackbar.Builder(itemView.context, true)
            .setIcon(R.drawable.ic_info_outline_accent_20)
            .setMessage("Simple message")
            .setAction("\u041d\u0430\u0436\u043c\u0438") {
                // Calls itself, so every tap on the action produces a new snackbar of the same
                // style.
                showDarkSnackbar()
            }.showNow()
    }

    private fun showNormalSnackbar() {

        VkSnackbar.Builder(itemView.context)
            .setIcon(R.drawable.ic_info_outline_accent_20)
            .setMessage("Simple message")
            .setAction("\u041d\u0430\u0436\u043c\u0438") {
                showNormalSnackbar()
            }.showNow()
    }

    //endregion

    override fun onBind(item: Unit?) { }

}
