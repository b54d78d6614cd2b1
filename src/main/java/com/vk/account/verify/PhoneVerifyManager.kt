package com.vk.account.verify

import android.app.Activity
import com.vk.account.verify.views.PhoneChangeView
import java.lang.ref.WeakReference

/**
 * Runs the change of the account's phone: number, code, confirmation, each in its own dialog over
 * the activity that started it.
 */
object PhoneVerifyManager {

    /** Hears how the check of an entered number ended. */
    interface VerifyCallback {
        fun onSuccess(request: VerifyRequest)
        fun onError(request: VerifyRequest, message: String)
        fun onInvalidPhone(request: VerifyRequest)
        fun onPhoneBusy(request: VerifyRequest)
    }

    /** One change of phone: the number asked for and the server's session for its code. */
    class VerifyRequest(var phone: String = "") {
        var sid: String? = null
            private set

        fun onValidated(phone: String, sid: String?) {
            this.phone = phone
            this.sid = sid
        }
    }

    /**
     * Held weakly so an open dialog flow does not keep a destroyed activity alive; finish clears
     * it.
     */
    private var activity: WeakReference<Activity>? = null
    private var onChanged: ((String) -> Unit)? = null

    /** Opens the phone dialog over [activity]; [onChanged] gets the new number once confirmed. */
    fun start(activity: Activity, onChanged: (String) -> Unit) {
        this.activity = WeakReference(activity)
        this.onChanged = onChanged
        // Each start begins with a fresh request and replaces the activity and callback of any
        // earlier unfinished flow.
        PhoneChangeView.showPhoneChange(VerifyRequest())
    }

    /**
     * Null once the activity is collected or finishing, so callers skip showing dialogs over it.
     */
    fun getActivity(): Activity? = activity?.get()?.takeUnless { it.isFinishing }

    /**
     * Passes the confirmed number to the start caller, then drops both references, so a later
     * confirmation reaches no one.
     */
    fun onConfirmed(request: VerifyRequest) {
        onChanged?.invoke(request.phone)
        finish()
    }

    fun onCancel() = finish()

    private fun finish() {
        activity = null
        onChanged = null
    }
}
