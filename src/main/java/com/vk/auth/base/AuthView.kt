package com.vk.auth.base

/**
 * What every sign-in screen shows: progress and errors.
 */
interface AuthView {
    /**
     * true while requests are in flight, false once none are.
     */
    fun showProgress(progress: Boolean)
    fun showErrorMessage(message: String)
    fun showErrorToast(message: String)
    fun showDialog(title: String, message: String, button: String, onClick: () -> Unit)
}
