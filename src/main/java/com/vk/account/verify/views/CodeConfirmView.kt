/*
 * Builds the code-entry dialog content for phone verification and ties it to a presenter.
 * Construction inflates the layout, restores an earlier invalid code when the presenter reports
 * one, hides the next action on request, and registers the view with the presenter last. The
 * launcher creates the view, shows it in a dialog and then calls attachDialog, which wires confirm
 * and cancel to the presenter. Window attach and detach forward to the presenter's onResume and
 * onDestroy, and detach also disposes the text-change subscription.
 */
package com.vk.account.verify.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.vk.account.verify.CodeConfirmPresenterContract
import com.vk.account.verify.CodeConfirmViewContract
import com.vk.account.verify.PhoneVerifyManager
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.drawable.VkUiDrawableHelper
import com.vk.core.extensions.addTo
import com.vk.core.extensions.textChanges
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.extensions.hide
import com.vk.extensions.show
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

@SuppressLint("ViewConstructor")
abstract class CodeConfirmView(context: Context, presenter: CodeConfirmPresenterContract?) : LinearLayout(context), CodeConfirmViewContract {

    private val codeInput: EditText
    private val nextButton: TextView
    private val confirmButton: TextView
    private val cancelButton: TextView

    private val disposables = CompositeDisposable()

    final override var presenter: CodeConfirmPresenterContract? = presenter
    private var dialog: AlertDialog? = null

    /**
     * Does nothing until attachDialog has stored a dialog.
     */
    fun dismissDialog() = dialog?.dismiss()

    /**
     * Must run once the dialog exists; until then the confirm and cancel buttons have no click
     * listeners.
     */
    fun attachDialog(dialog: AlertDialog) {
        this@CodeConfirmView.dialog = dialog
        VkAlertDialog.Builder.addLayoutListener(dialog)
        dialog.setCancelable(true)
        confirmButton.setOnClickListener {
            val code = codeInput.text.toString()
            // An empty code neither reaches the presenter nor closes the dialog.
            if (!TextUtils.isEmpty(code)) {
                presenter?.onCodeEntered(code)
                dialog.dismiss()
            }
        }
        // The presenter is told about the cancel before the dialog closes.
        cancelButton.setOnClickListener {
            presenter?.cancel()
            dialog.dismiss()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter?.onResume()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter?.onDestroy()
        // The watcher is created only in init, so once disposed here it does not come back if the
        // view is attached again.
        disposables.dispose()
    }

    override fun setNextAction(text: String, enabled: Boolean) {
        nextButton.setText(text)
        nextButton.isEnabled = enabled
        // Disabled actions use the secondary text color, enabled ones the accent color.
        if (!enabled) nextButton.setTextColor(VKThemeHelper.resolveColor(R.attr.text_secondary))
        else nextButton.setTextColor(VKThemeHelper.resolveColor(R.attr.accent))
    }

    init {
        setPadding(VkAlertDialog.Builder.largePadding, VkAlertDialog.Builder.spacing, VkAlertDialog.Builder.largePadding, VkAlertDialog.Builder.tinySpacing)
        orientation = LinearLayout.VERTICAL
        inflate(context, 2131559458, this)
        codeInput = findViewById(2131363228) // R.id.input_code
        nextButton = findViewById(2131364109) // R.id.next_action
        // Resolved through this.presenter at click time, so a presenter assigned after
        // construction receives the action.
        nextButton.setOnClickListener { this.presenter?.onNextAction() }
        confirmButton = findViewById(2131362506) // R.id.confirm_button
        cancelButton = findViewById(2131362322) // R.id.cancel_button
        confirmButton.isEnabled = false
        // skipInitialValue means only edits change the button; it needs at least 4 characters,
        // e.g. "123" keeps it off and "1234" turns it on.
        codeInput.textChanges().skipInitialValue().subscribe(Consumer { confirmButton.isEnabled = codeInput.text.isNotEmpty() && codeInput.text.length >= 4 }).addTo(disposables)
        if (presenter?.isCodeInvalid() == true) {
            codeInput.background = VkUiDrawableHelper.errorBackground(context)
            val code = presenter?.getInvalidCode()
            // The subscription above already exists, so this setText counts as an edit and enables
            // confirm when the restored code has at least 4 characters.
            codeInput.setText(code)
            findViewById<TextView>(2131362761).show() // R.id.error_subtitle
        }
        if (presenter?.isNextActionHidden() == true) {
            nextButton.hide()
        }
        // Called last so the presenter sees a fully set up view and may call back into it, for
        // example through setNextAction.
        presenter?.attachView(this)
    }

    companion object CodeConfirmLauncher {
        /**
         * Returns null, showing nothing, when no activity is available; listeners are wired only
         * after the dialog is shown.
         */
        fun showCodeConfirm(presenter: CodeConfirmPresenterContract?): CodeConfirmView? {
            val context = PhoneVerifyManager.getActivity()
            if (context != null) {
                val view = DefaultCodeConfirmView(context, presenter)
                val dialog = VkAlertDialog.Builder(context)
                dialog.setView(view)
                view.attachDialog(dialog.show())
                return view
            } else return null
        }
    }

    /**
     * Concrete subclass the launcher instantiates, since CodeConfirmView itself is abstract.
     */
    class DefaultCodeConfirmView(context: Context, presenter: CodeConfirmPresenterContract?)
        : CodeConfirmView(context, presenter)
}
