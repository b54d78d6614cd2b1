package com.vk.attachpicker

import android.content.Intent

/**
 * A host that ends the pick with a result.
 */
interface AttachResulter {
    /**
     * Ends the pick, handing [result] back to whoever opened the picker.
     */
    fun finishWithResult(result: Intent)
}
