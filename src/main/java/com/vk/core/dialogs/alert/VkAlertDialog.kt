/*
 * Builds alert dialogs on top of AppCompat's AlertDialog.Builder, with a fixed base layout, a
 * themed window background and a width cap, and adds a shared builder for dialogs with one text
 * field. Builder records flags as items and buttons are set, and keeps any custom view aside. Its
 * show method creates and shows the dialog, then places that view into the customContent
 * container, adjusts the parentContent padding and, when the view holds an EditText, lets the
 * window take the keyboard. The InputBuilder companion keeps one set of fields for the whole
 * process: startInput binds a Builder and resets them, the setters fill them, and show2 builds an
 * InputView from them and shows it through the bound Builder.
 */
package com.vk.core.dialogs.alert

import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import vk.core.ui.R
import com.vk.core.drawable.VkUiDrawableHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.Screen
import com.vk.core.util.toActivity
import com.vk.extensions.onClick
import com.vk.extensions.updatePaddings
import com.vk.log.L

/**
 * Holds the Builder and the shared sizes and theme; each constructor passes its arguments straight
 * to AlertDialog.
 */
class VkAlertDialog : AlertDialog {

    protected constructor(context: Context) : super(context)

    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

    protected constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * Setters that only pass through still override so that they return this typed as Builder,
     * which keeps chained calls on the overridden methods. The item and button setters also raise
     * hasItems or hasButtons, and show reads those flags.
     */
    class Builder : AlertDialog.Builder {
        // Kept here instead of in the superclass; create applies it, and show applies it again.
        private var cancelable = true
        // Raised by every items, adapter and choice setter. Together with hasButtons, it decides
        // in show whether parentContent gets padding.
        private var hasItems = false
        private var hasButtons = false

        // Neither custom field reaches the superclass, whose view slot holds the base layout. show
        // inflates customViewId only while customView is null, so a view given to setView(View)
        // wins over a layout id, and an inflated view stays in customView for later show calls.
        private var customView: View? = null
        private var customViewId: Int? = null
        // Attached only in show; a dialog made through create alone gets no show listener from
        // this field.
        private var showListener: DialogInterface.OnShowListener? = null

        constructor(context: Context) : this(context, VkAlertDialog.themeId)

        // Uses super.setView because the own setView overloads only store the custom view. show
        // looks up customContent and parentContent inside this layout and skips each step when the
        // id is not found.
        constructor(context: Context, themeResId: Int) : super(context, themeResId) {
            super.setView(R.layout.vk_alert_dialog)
        }

        // Applies the stored cancelable flag and the dialog background; the custom view, padding
        // and width cap are added only by show.
        override fun create(): AlertDialog {
            val dialog = super.create()
            dialog.setCancelable(cancelable)
            dialog.window?.setBackgroundDrawable(VkUiDrawableHelper.dialogBackgroundDrawable())
            return dialog
        }

        override fun setAdapter(adapter: ListAdapter?, listener: DialogInterface.OnClickListener?): Builder {
            hasItems = true
            super.setAdapter(adapter, listener)
            return this
        }

        // Not forwarded to the superclass; the value reaches the dialog in create and show.
        override fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        override fun setItems(items: Array<out CharSequence?>?, listener: DialogInterface.OnClickListener?): Builder {
            hasItems = true
            super.setItems(items, listener)
            return this
        }

        override fun setItems(itemsId: Int, listener: DialogInterface.OnClickListener?): Builder {
            hasItems = true
            super.setItems(itemsId, listener)
            return this
        }


        override fun setMessage(message: CharSequence?): Builder {
            super.setMessage(message)
            return this
        }

        override fun setMessage(messageId: Int): Builder {
            super.setMessage(messageId)
            return this
        }

        override fun setMultiChoiceItems(itemsId: Int, checkedItems: BooleanArray?, listener: DialogInterface.OnMultiChoiceClickListener?): Builder {
            hasItems = true
            super.setMultiChoiceItems(itemsId, checkedItems, listener)
            return this
        }

        override fun setMultiChoiceItems(cursor: Cursor?, labelColumn: String?, isCheckedColumn: String?, listener: DialogInterface.OnMultiChoiceClickListener?): Builder {
            hasItems = true
            super.setMultiChoiceItems(cursor, labelColumn, isCheckedColumn, listener)
            return this
        }

        override fun setMultiChoiceItems(items: Array<out CharSequence?>?, checkedItems: BooleanArray?, listener: DialogInterface.OnMultiChoiceClickListener?): Builder {
            hasItems = true
            super.setMultiChoiceItems(items, checkedItems, listener)
            return this
        }

        override fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?): Builder {
            hasButtons = true
            super.setNegativeButton(textId, listener)
            return this
        }

        override fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            hasButtons = true
            super.setNegativeButton(text, listener)
            return this
        }

        override fun setNeutralButton(textId: Int, listener: DialogInterface.OnClickListener?): Builder {
            hasButtons = true
            super.setNeutralButton(textId, listener)
            return this
        }

        override fun setNeutralButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            hasButtons = true
            super.setNeutralButton(text, listener)
            return this
        }

        override fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?): Builder {
            hasButtons = true
            super.setPositiveButton(textId, listener)
            return this
        }

        override fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): Builder {
            hasButtons = true
            super.setPositiveButton(text, listener)
            return this
        }

        override fun setSingleChoiceItems(itemsId: Int, checkedItem: Int, listener: DialogInterface.OnClickListener?): Builder {
            hasItems = true
            super.setSingleChoiceItems(itemsId, checkedItem, listener)
            return this
        }

        override fun setSingleChoiceItems(cursor: Cursor?, checkedItem: Int, labelColumn: String?, listener: DialogInterface.OnClickListener?): Builder {
            hasItems = true
            super.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener)
            return this
        }

        override fun setSingleChoiceItems(adapter: ListAdapter?, checkedItem: Int, listener: DialogInterface.OnClickListener?): Builder {
            hasItems = true
            super.setSingleChoiceItems(adapter, checkedItem, listener)
            return this
        }

        override fun setSingleChoiceItems(items: Array<out CharSequence?>?, checkedItem: Int, listener: DialogInterface.OnClickListener?): Builder {
            hasItems = true
            super.setSingleChoiceItems(items, checkedItem, listener)
            return this
        }

        override fun setTitle(title: CharSequence?): Builder {
            super.setTitle(title)
            return this
        }

        override fun setTitle(titleId: Int): Builder {
            super.setTitle(titleId)
            return this
        }

        // The id is inflated only at show time, with customContent as the parent for layout params
        // but not attached by the inflater.
        override fun setView(layoutResId: Int): Builder {
            customViewId = layoutResId
            return this
        }

        // Stored until show, which detaches the view from any current parent first, so the same
        // view can be placed again without addView throwing.
        override fun setView(view: View?): Builder {
            customView = view
            return this
        }

        // Creates and shows the dialog first, because the dialog's views exist only after that. It
        // then fills customContent, sets padding, opens the window to input if needed and caps the
        // width.
        override fun show(): AlertDialog {
            // If the context resolves to an activity that is finishing or destroyed, the method
            // logs and returns a dialog built on the application context. That dialog is never
            // shown, so callers still get a non-null result.
            context.toActivity()?.run {
                if (isDestroyed || isFinishing) {
                    L.e("can't show dialog on finishing activity!")
                    return AlertDialog.Builder(AppContextHolder.context).create()
                }
            }
            val dialog = create()
            dialog.setOnShowListener(showListener)
            dialog.setCancelable(cancelable)
            dialog.show()

            // Set only when a direct child of the custom view is an EditText. An EditText nested
            // deeper, or a custom view that is itself an EditText, leaves it false.
            var customContentLayout = false
            dialog.findViewById<FrameLayout>(R.id.customContent)?.run content@ {
                if(customView == null && customViewId != null) {
                    customView = LayoutInflater.from(context).inflate(customViewId!!, this@content, false)
                }
                customView?.also {
                    (it.parent as? ViewGroup)?.removeView(it)
                    // Fills the container's width; the height follows the content.
                    addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    if( it is ViewGroup){
                        for (i in 0 until it.childCount) {
                            if (it.getChildAt(i) is EditText) {
                                customContentLayout = true
                            }
                        }
                    }
                }
            }
            dialog.findViewById<ViewGroup>(R.id.parentContent)?.run {
                // Equivalent to !hasItems || hasButtons. A plain message dialog gets the padding,
                // a list with an OK button gets it, and a bare list with no buttons keeps its
                // layout padding.
                if(!hasItems || hasItems && hasButtons) {
                    updatePaddings(top = smallPadding, bottom = mediumPadding)
                }
            }
            if (customContentLayout) {
                // Needed because the EditText is added after the window was shown, so the flags
                // set up at show time may keep it from focus and the keyboard.
                InputBuilder.applyWindowFlags(dialog)
            }
            addLayoutListener(dialog)
            return dialog
        }

        /**
         * Binds the shared input dialog builder to this builder and returns it
         */
        fun startInput(): InputBuilder {
            // setBuilder clears every InputBuilder field, so startInput must come before the
            // setters. A second call discards whatever was set for an earlier dialog.
            InputBuilder.setBuilder(this)
            return InputBuilder
        }

        // InputBuilder is a companion, so all its fields are shared by every builder. startInput
        // rebinds the builder and resets the title, texts, actions and flags to their defaults.
        companion object InputBuilder {
            /**
             * The listener is never removed and runs on every layout pass. For example, a decor
             * view measured wider than dialogWidth is set to dialogWidth wide with wrapped height;
             * a narrower one is left alone.
             */
            fun addLayoutListener(dialog: AlertDialog) {
                dialog.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
                    // Keeps the dialog no wider than dialogWidth
                    val window = dialog.window ?: return@OnGlobalLayoutListener
                    if (window.decorView.width > dialogWidth) {
                        window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                })
            }

            /**
             * Fills buttonOk, not an AlertDialog neutral button. With needClose left true, a tap
             * runs the action and then dismisses the dialog. The string is resolved through the
             * bound builder, so this needs startInput first.
             */
            fun setNeutralButtonResId(@StringRes textId: Int, action: ((DialogInterface, CharSequence?) -> Unit)?, needClose: Boolean = true): InputBuilder {
                return builder.context.getString(textId).let { text ->
                    setNeutralButton2(text, action, needClose)
                }
            }

            private fun setNeutralButton2(text: CharSequence?, action: ((DialogInterface, CharSequence?) -> Unit)?, needClose: Boolean): InputBuilder {
                okText = text
                neutralAction = action
                autoDismiss = needClose
                return this
            }

            /**
             * Resolves the string at once through the bound builder's context.
             */
            fun setTitleResId(@StringRes titleId: Int): InputBuilder {
                return setTitleText(builder.context.getString(titleId))
            }

            fun setTitleText(text: CharSequence?): InputBuilder {
                title = text
                return this
            }

            fun setMessageResId(@StringRes messageId: Int): InputBuilder {
                return setMessageText(builder.context.getString(messageId))
            }

            fun setMessageText(text: CharSequence?): InputBuilder {
                message = text
                return this
            }

            /**
             * show2 puts the cursor after this text and, with validation on, uses it for the first
             * enable check.
             */
            fun setInputText(text: CharSequence?): InputBuilder {
                inputText = text
                return this
            }

            fun setInputHintResId(@StringRes textId: Int): InputBuilder {
                return setInputHint(builder.context.getString(textId))
            }

            fun setInputHint(text: CharSequence?): InputBuilder {
                inputHint = text
                return this
            }

            /**
             * The action receives the dialog and the current field text; a tap does not dismiss by
             * itself. The button is hidden when text is null or empty.
             */
            fun setNegativeButtonLabel(text: CharSequence?, action: ((DialogInterface, CharSequence?) -> Unit)?): InputBuilder {
                negativeText = text
                negativeAction = action
                return this
            }

            /**
             * Behaves like the negative label: the action gets the dialog and the current text,
             * with no auto-dismiss, and the button is hidden for null or empty text.
             */
            fun setPositiveButton2(text: CharSequence?, action: ((DialogInterface, CharSequence?) -> Unit)?): InputBuilder {
                positiveText = text
                positiveAction = action
                return this
            }

            /**
             * Makes show2 call KeyboardUtils.showKeyboard on the field while building the view.
             */
            fun enableKeyboard(): InputBuilder {
                showKeyboard = true
                return this
            }

            /**
             * Run through etInput.post, so it fires after the currently queued work. It receives
             * the field and buttonOk.
             */
            fun setOnInputReady(action:((EditText, TextView)-> Unit)?): InputBuilder {
                onInputReady = action
                return this
            }

            /**
             * With validation on, buttonOk and positiveBtn are enabled only while the trimmed text
             * is non-empty.
             */
            fun enableValidation(): InputBuilder{
                validateInput = true
                return this
            }

            /**
             * okVisibility is applied only when non-null, so without this call buttonOk keeps the
             * visibility InputView gives it.
             */
            fun hideOkButton(): InputBuilder{
                okVisibility = View.GONE
                return this
            }

            /**
             * Applied only when tvTitle's layout params are LinearLayout.LayoutParams; otherwise
             * it is ignored.
             */
            fun setTitleGravity(gravity:Int): InputBuilder{
                titleGravity = gravity
                return this
            }

            /**
             * Lets the dialog window take focus and keeps the soft keyboard shown
             */
            fun applyWindowFlags(dialog: AlertDialog) {
                // Clearing these two flags lets the window take focus and connect to the input
                // method. The soft input mode then asks for the keyboard to stay visible.
                dialog.window?.run {
                    clearFlags(
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    )
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                }
            }


            /**
             * Takes no action when validation is off. Example: "  ok " trims to "ok", which
             * enables both buttons; "   " trims to empty and disables them; null counts as empty.
             */
            private fun updateConfirmState(inputView: InputView?, text: CharSequence?){
                val enable = if (validateInput) text?.trim()?.isNotEmpty() ?: false else true
                if(validateInput){
                    inputView?.buttonOk?.isEnabled = enable
                    inputView?.positiveBtn?.isEnabled = enable
                }
            }
            private fun setBuilder(builder: Builder) {
                this.builder = builder
                title = null
                message = null
                inputText = null
                inputHint = null
                positiveText = null
                negativeText = null
                okText = null
                titleGravity = null
                okVisibility = null
                positiveAction = null
                negativeAction = null
                neutralAction = null
                onInputReady = null
                autoDismiss = true
                showKeyboard = false
                validateInput = false
            }

            /**
             * Builds the view from the shared fields, hands it to the bound Builder as its custom
             * view and shows it. It then wires buttonOk and, if asked, validation. The returned
             * dialog is the one from builder.show.
             */
            fun show2() : AlertDialog? {
                // Stays null until builder.show returns; the click lambdas check it, so a tap
                // before then does nothing.
                var dialog: AlertDialog? = null
                val inputView = InputView(builder.context).apply {
                    setPadding(largePadding, spacing, largePadding, tinySpacing)
                    etInput.post { onInputReady?.invoke(etInput, buttonOk) }
                    tvTitle.text = title
                    tvMessage.text = message
                    etInput.setText(inputText)
                    // Places the cursor after the preset text; for "abc" the selection is 3.
                    if(!inputText.isNullOrEmpty()){
                        etInput.setSelection(inputText?.length ?: 0)
                    }
                    etInput.hint = inputHint
                    buttonOk.text = okText
                    titleGravity?.let {
                        (tvTitle.layoutParams as? LinearLayout.LayoutParams)?.gravity = it
                    }
                    okVisibility?.let { buttonOk.visibility = it}
                    positiveBtn.text = positiveText
                    negativeBtn.text = negativeText
                    positiveBtn.visibility = if(positiveText.isNullOrEmpty()) View.GONE else View.VISIBLE
                    // Same rule as the positive button: visible only for non-empty text.
                    negativeBtn.visibility = if (negativeText.isNullOrEmpty() xor true) View.VISIBLE else View.GONE
                    positiveAction?.let { action ->
                        positiveBtn.onClick { dialog?.let { dialog -> action.invoke(dialog, etInput.text) } }
                    }
                    negativeAction?.let { action ->
                        negativeBtn.onClick { dialog?.let { dialog -> action.invoke(dialog, etInput.text) } }
                    }
                    if (showKeyboard) KeyboardUtils.showKeyboard(etInput)
                }
                // Stored as customView; builder.show moves it into customContent.
                builder.setView(inputView)
                dialog = builder.show()
                val shownDialog = dialog ?: return null
                // Applied here whatever show concluded about EditText children, since InputView
                // always carries etInput.
                applyWindowFlags(shownDialog)
                shownDialog.setOnShowListener { inputView.etInput.requestFocus() }
                // Wired after show so the handler can reach the shown dialog. The neutral action
                // runs before any auto-dismiss.
                inputView.buttonOk.setOnClickListener {
                    dialog?.let { dialog ->
                        neutralAction?.invoke(dialog, inputView.etInput.text)
                        if (autoDismiss) dialog.dismiss()
                    }
                }
                // The first check uses the preset inputText, so a dialog opened empty starts with
                // its confirm buttons disabled.
                if(validateInput) {
                    updateConfirmState(inputView,inputText)
                    inputView.etInput.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                        override fun afterTextChanged(s: Editable?) {
                            updateConfirmState(inputView, s)
                        }
                    })
                }
                return shownDialog
            }

            /**
             * Public padding values used by show2 for the InputView's sides, top and bottom.
             */
            val largePadding: Int = Screen.dp(16)
            val spacing: Int = Screen.dp(10)
            val tinySpacing: Int = Screen.dp(2)
            private lateinit var builder: Builder
            private var title: CharSequence? = null
            private var message: CharSequence? = null
            private var inputText: CharSequence? = null
            private var inputHint: CharSequence? = null
            private var positiveText: CharSequence? = null
            private var negativeText: CharSequence? = null
            private var okText: CharSequence? = null
            private var titleGravity: Int? = null
            private var okVisibility: Int? = null
            private var positiveAction: ((DialogInterface, CharSequence?) -> Unit)? = null
            private var negativeAction: ((DialogInterface, CharSequence?) -> Unit)? = null
            private var neutralAction: ((DialogInterface, CharSequence?) -> Unit)? = null
            private var onInputReady: ((EditText, TextView)-> Unit)? = null
            /**
             * Defaults that setBuilder restores on every startInput.
             */
            private var autoDismiss: Boolean = true
            private var showKeyboard: Boolean = false
            private var validateInput: Boolean = false
        }


        // Kept until show, which sets it on the dialog before showing it.
        fun setShowListener(listener: DialogInterface.OnShowListener?): Builder {
            this.showListener = listener
            return this
        }

    }

    /**
     * Private, yet reachable from Builder and InputBuilder because they are nested in
     * VkAlertDialog.
     */
    private companion object {
        private val themeId: Int = R.style.VkAlertDialogTheme
        /**
         * Upper bound for the dialog window's width, enforced by addLayoutListener.
         */
        private val dialogWidth: Int = Screen.dp(400)
        /**
         * Top and bottom padding that show gives parentContent when the padding rule holds.
         */
        private val smallPadding: Int = Screen.dp(8)
        private val mediumPadding: Int = Screen.dp(14)

    }
}
