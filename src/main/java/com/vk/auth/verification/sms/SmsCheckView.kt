package com.vk.auth.verification.sms

import com.vk.auth.verification.base.CheckView

/**
 * The code step when the code comes by SMS or call.
 */
interface SmsCheckView : CheckView {
    /**
     * This joins the SMS code screen with the sign-up screen that can show a session error.
     */
    interface SignUpView : SmsCheckView, CheckView.SignUpView
}
