/*
 * Builds the phone-number entry dialog content, each view owning a PhoneChangePresenter made from
 * the request. The launcher constructs the view, shows it in a dialog and calls attachDialog to
 * wire confirm, cancel and keyboard focus. Confirming hands the number to the presenter, whose
 * outcome comes back through the four view callbacks; each closes this dialog and opens another
 * screen. An invalid phone reopens this same view in error mode, prefilled with the request's
 * phone.
 */
package com.vk.account.verify.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.vk.account.verify.PhoneChangeViewContract
import com.vk.account.verify.PhoneVerifyContracts
import com.vk.account.verify.PhoneVerifyManager
import com.vk.account.verify.h.PhoneChangePresenter
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.drawable.VkUiDrawableHelper
import com.vk.core.extensions.addTo
import com.vk.core.extensions.textChanges
import com.vk.core.util.KeyboardUtils
import com.vk.extensions.show
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

@SuppressLint("ViewConstructor")
class PhoneChangeView(context: Context, request: PhoneVerifyManager.VerifyRequest, checkLastPhone: Boolean) : LinearLayout(context), PhoneChangeViewContract {

    private val phoneInput: EditText
    private val confirmButton: TextView
    private val cancelButton: TextView

    private val disposables = CompositeDisposable()

    /**
     * A fresh presenter per view, bound to this request.
     */
    override var presenter: PhoneVerifyContracts? = PhoneChangePresenter(request)

    private var dialog: AlertDialog? = null

    fun attachDialog(dialog: AlertDialog) {
        this@PhoneChangeView.dialog = dialog
        VkAlertDialog.Builder.addLayoutListener(dialog)
        dialog.setCancelable(true)
        confirmButton.setOnClickListener {
            val phone = phoneInput.text.toString()
            // Empty input is ignored, and the dialog stays open until the presenter reports an
            // outcome.
            if (!TextUtils.isEmpty(phone))
                presenter?.onPhoneEntered(phone)
        }
        // Cancel closes the dialog and reports the cancellation to PhoneVerifyManager.
        cancelButton.setOnClickListener(DismissClickListener(dialog))
        dialog.setOnShowListener {
            val input = phoneInput
            // On show, the keyboard is raised and the cursor moves to the end of the prefilled
            // number.
            KeyboardUtils.showKeyboard(input)
            input.setSelection(input.text.length)
        }

    }

    override fun onSuccess(request: PhoneVerifyManager.VerifyRequest) {
        // The next screen is opened before this dialog is dismissed, whereas onError dismisses
        // first.
        PhoneVerifyView.show(request)
        dialog?.dismiss()
    }

    override fun onError(request: PhoneVerifyManager.VerifyRequest, message: String) {
        dialog?.dismiss()
        PhoneConfirmView.show(message)
    }

    override fun onInvalidPhone(request: PhoneVerifyManager.VerifyRequest) {
        // Reopens this view with checkLastPhone set, so it shows the error subtitle and refills
        // the field with request.phone.
        PhoneChangeLauncher.showPhoneChange(request, true)
        dialog?.dismiss()
    }

    override fun onPhoneBusy(request: PhoneVerifyManager.VerifyRequest) {
        PhoneErrorView.PhoneBusyView.show(request)
        dialog?.dismiss()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter?.onDestroy()
        disposables.dispose()
    }

    init {
        setPadding(VkAlertDialog.Builder.largePadding, VkAlertDialog.Builder.spacing, VkAlertDialog.Builder.largePadding, VkAlertDialog.Builder.tinySpacing)
        orientation = LinearLayout.VERTICAL
        inflate(context, 2131559459, this)
        confirmButton = findViewById(2131362506) // R.id.confirm_button
        cancelButton = findViewById(2131362322) // R.id.cancel_button
        phoneInput = findViewById(2131364235) // R.id.phone_number

        // In error mode the field takes the request's last phone with error styling; otherwise it
        // is prefilled with the literal "+7".
        val phone = if (checkLastPhone) {
            val message = findViewById<TextView>(2131364232) // R.id.phone_error_subtitle
            message.show()
            phoneInput.background = VkUiDrawableHelper.errorBackground(context)
            request.phone
        } else "+7"

        // An empty previous phone leaves the field blank instead of setting empty text.
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone)
            val text = phoneInput.text
            phoneInput.setSelection(text.length)
        }

        confirmButton.isEnabled = false
        // Subscribed after the prefill, so neither "+7" nor a restored number enables confirm;
        // only an edit that leaves at least 4 characters does.
        phoneInput.textChanges().skipInitialValue().subscribe(Consumer { confirmButton.isEnabled = phoneInput.text.length >= 4 }).addTo(disposables)
        // Registered last, once the inputs and buttons are set up.
        presenter?.attachView(this)
    }

    companion object PhoneChangeLauncher {

        /**
         * Does nothing when no activity is available; checkLastPhone defaults to false, giving the
         * plain "+7" prefill.
         */
        fun showPhoneChange(request: PhoneVerifyManager.VerifyRequest, checkLastPhone: Boolean = false) {
            val context = PhoneVerifyManager.getActivity()
            if (context != null) {
                val view = PhoneChangeView(context, request, checkLastPhone)
                val dialog = VkAlertDialog.Builder(context)
                dialog.setView(view)
                view.attachDialog(dialog.show())
            }
        }
    }
}
