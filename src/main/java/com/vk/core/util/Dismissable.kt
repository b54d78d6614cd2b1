package com.vk.core.util

/**
 * Something shown that can be dismissed, as a hint or a popup.
 */
interface Dismissable {
    fun dismiss()
}
