package com.vk.auth.base

import com.vk.auth.main.AuthStatSender

/**
 * The presenter of one sign-in screen.
 */
interface AuthPresenter<V : AuthView> {
    fun attachView(view: V)
    /**
     * The screen this presenter's statistics events are reported under.
     */
    val screen: AuthStatSender.Screen
}
