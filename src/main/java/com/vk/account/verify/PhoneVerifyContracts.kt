package com.vk.account.verify

/**
 * The presenter behind the phone dialog.
 */
interface PhoneVerifyContracts {
    /**
     * The view is attached before any phone is entered.
     */
    fun attachView(view: PhoneChangeViewContract)
    fun onPhoneEntered(phone: String)
    fun onDestroy()
}

/** The phone dialog as its presenter sees it. */
interface PhoneChangeViewContract : PhoneVerifyManager.VerifyCallback {
    /**
     * The view holds its presenter; null when none is attached.
     */
    var presenter: PhoneVerifyContracts?
}

/** The presenter behind a code dialog. */
interface CodeConfirmPresenterContract {
    fun attachView(view: CodeConfirmViewContract)
    fun onCodeEntered(code: String)
    fun onNextAction()
    fun cancel()
    fun onResume()
    fun onDestroy()
    /**
     * Together with getInvalidCode, lets the view show the rejected code.
     */
    fun isCodeInvalid(): Boolean
    fun getInvalidCode(): String?
    fun isNextActionHidden(): Boolean
}

/** A code dialog as its presenter sees it. */
interface CodeConfirmViewContract {
    var presenter: CodeConfirmPresenterContract?
    fun setNextAction(text: String, enabled: Boolean)
}
