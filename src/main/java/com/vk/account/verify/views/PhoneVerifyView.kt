package com.vk.account.verify.views

import com.vk.account.verify.PhoneVerifyManager
import com.vk.account.verify.h.PhoneCodePresenter

/**
 * The code step of a phone change; [invalidCode] marks a code the server refused.
 */
object PhoneVerifyView {
    /**
     * Each show builds a new presenter, so a refused code opens a fresh dialog with that code
     * marked.
     */
    fun show(request: PhoneVerifyManager.VerifyRequest, invalidCode: String? = null) =
        CodeConfirmView.showCodeConfirm(PhoneCodePresenter(request, invalidCode))
}
