/*
 * Builder.show makes a fresh ModalBottomSheetDialog. It fills the title, content and button from
 * what was set, wires the dismiss and show listeners, shows the dialog and returns a
 * ModalBottomSheet wrapping it. A list gets a scroll listener tied to the dialog. A custom view is
 * put in a NestedScrollView with a ScrollAlphaListener over the header shadow. A snap strategy, if
 * set, runs once the dialog is shown.
 */
package com.vk.core.dialogs.bottomsheet

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen

/**
 * A shown modal bottom sheet with a title and a list or a custom view; made by [Builder].
 */
class ModalBottomSheet private constructor(val dialog: ModalBottomSheetDialog) : ModalDialogInterface {

    override fun dismiss() = dialog.dismiss()

    /**
     * Calls the same dialog dismiss as dismiss.
     */
    fun dismissAllowingStateLoss() = dialog.dismiss()

    fun isShowing() = dialog.isShowing

    /** Collects the sheet's parts, then [show] builds and shows it. */
    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var customView: View? = null
        private var adapter: RecyclerView.Adapter<*>? = null
        private var positiveText: CharSequence? = null
        private var positiveListener: ModalDialogInterface.OnButtonClickListener? = null
        private var snapStrategy: ContentSnapStrategyImpl? = null
        private var dismissListener: DialogInterface.OnDismissListener? = null

        fun setTitle(title: CharSequence?) = apply { this.title = title }

        /**
         * The string is resolved right away with the builder's context.
         */
        fun setTitle(@StringRes titleId: Int) = setTitle(context.getString(titleId))

        fun setCustomView(view: View) = apply { customView = view }

        fun setAdapter(adapter: RecyclerView.Adapter<*>) = apply { this.adapter = adapter }

        fun setPositiveButton(@StringRes textId: Int, listener: ModalDialogInterface.OnButtonClickListener) = apply {
            positiveText = context.getString(textId)
            positiveListener = listener
        }

        fun setContentSnapStrategy(strategy: ContentSnapStrategyImpl) = apply { snapStrategy = strategy }

        fun setOnDismissListener(listener: DialogInterface.OnDismissListener) = apply { dismissListener = listener }

        fun show(): ModalBottomSheet {
            val dialog = ModalBottomSheetDialog(context)
            dialog.titleView.text = title
            // A null or empty title hides the title view instead of leaving a blank line.
            dialog.titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            // An adapter and a custom view may both be set; both are then added to the content
            // FrameLayout, the list first.
            adapter?.let { dialog.contentView.addView(createList(dialog, it)) }
            customView?.let { dialog.contentView.addView(wrapScrolling(dialog, it)) }
            // Without setPositiveButton, the button is left as the layout has it.
            positiveText?.let { text ->
                dialog.positiveButton.text = text
                dialog.positiveButton.visibility = View.VISIBLE
                // The listener gets DialogInterface.BUTTON_POSITIVE; the sheet is not dismissed
                // here.
                dialog.positiveButton.setOnClickListener { positiveListener?.onClick(DialogInterface.BUTTON_POSITIVE) }
            }
            dismissListener?.let(dialog::setOnDismissListener)
            // Snapping waits for the show callback so it acts on the shown sheet's behaviour; with
            // no strategy the behaviour keeps its defaults.
            dialog.setOnShowListener { snapStrategy?.snap(dialog.behavior) }
            // Each show call builds and shows a new dialog, so calling it twice gives two sheets.
            dialog.show()
            return ModalBottomSheet(dialog)
        }

        private fun createList(dialog: ModalBottomSheetDialog, adapter: RecyclerView.Adapter<*>) =
            RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
                addOnScrollListener(SeparatorScrollListener(dialog, this))
            }

        private fun wrapScrolling(dialog: ModalBottomSheetDialog, view: View) = NestedScrollView(context).apply {
            // The view takes the full width and its own height inside the scroll view.
            addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // view.layoutParams is read after addView, so the listener gets the MATCH_PARENT and
            // WRAP_CONTENT params just set.
            setOnScrollChangeListener(ScrollAlphaListener(Screen.dp(48), dialog, view.layoutParams, dialog.headerShadow))
        }
    }
}
