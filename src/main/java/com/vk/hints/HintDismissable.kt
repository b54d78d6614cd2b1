package com.vk.hints

import com.vk.core.util.Dismissable

/**
 * A screen that keeps the hint it shows, to close it when it goes.
 */
interface HintDismissable {
    fun setDismissable(dismissable: Dismissable?)
}
