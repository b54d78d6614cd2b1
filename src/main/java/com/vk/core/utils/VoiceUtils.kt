package com.vk.core.utils

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent

/**
 * Search by voice through the system's speech recognizer.
 */
object VoiceUtils {
    const val REQUEST_CODE = 0x7654


    /** The best phrase of a recognizer's result, or null for any other result. */
    @JvmStatic
    fun getRecognizedText(requestCode: Int, resultCode: Int, data: Intent?): String? =
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        } else {
            null
        }
}
