/*
 * Logs sign-in screen events as debug lines through L. The events are a screen passing or failing,
 * phone validation, and element taps.
 */
package com.vk.auth.main

import com.vk.log.L

/**
 * Reports the sign-up screens' events: which screen passed or failed and which element was tapped.
 */
object AuthStatSender {

    enum class Screen { LANDING, PHONE, PHONE_CODE, BIRTHDAY, EXCHANGE_LOGIN }

    enum class Status { DEFAULT }

    enum class Element { RESEND_CODE_BUTTON, PRIVACY_LINK, TERMS_LINK, CHOOSE_COUNTRY_BUTTON }

    fun onScreenSuccess(screen: Screen) = L.d("auth: $screen passed")

    /**
     * Logs only the error's toString(), not its stack trace.
     */
    fun onScreenError(screen: Screen, error: Throwable) = L.d("auth: $screen failed", error.toString())

    fun onValidatePhoneSuccess() = L.d("auth: phone validated")

    fun onValidatePhoneError(error: Throwable) = L.d("auth: phone validation failed", error.toString())

    /**
     * The message combines the screen, status and element names, for example "auth: PHONE DEFAULT
     * TERMS_LINK".
     */
    fun onElementClick(screen: Screen, action: Status, element: Element) = L.d("auth: $screen $action $element")
}
