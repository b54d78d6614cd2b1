package com.vk.auth.verification.base

import com.vk.auth.base.AuthView

/**
 * The code step's screen.
 */
interface CheckView : AuthView {
    fun showCodeState(state: CodeState)
    fun showCode(code: String)
    fun onAttached()
    fun onCodeEntered()

    /** The code step of a sign-up, whose session can expire. */
    interface SignUpView : CheckView {
        // This tells the user the sign-up session [sid] is no longer valid.
        fun showSidError(sid: String)
    }
}
