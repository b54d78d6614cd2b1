package com.vk.core.utils

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.AppContextHolder

/**
 * Search by voice through the system's speech recognizer.
 */
object VoiceUtils {
    /**
     * Matched in getRecognizedText, so it must differ from the fragment's other request codes.
     */
    const val REQUEST_CODE = 0x7654

    /**
     * The free-form model is meant for free speech rather than short commands.
     */
    private fun recognizerIntent() = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)

    /** Whether the device has a speech recognizer. */
    @JvmStatic
    fun isVoiceSearchAvailable(): Boolean =
        AppContextHolder.context.packageManager.queryIntentActivities(recognizerIntent(), 0).isNotEmpty()

    /** Asks the recognizer for a phrase; the answer comes to [fragment]'s onActivityResult. */
    @JvmStatic
    fun startVoiceSearch(fragment: FragmentImpl) = fragment.startActivityForResult(recognizerIntent(), REQUEST_CODE)

    /** The best phrase of a recognizer's result, or null for any other result. */
    @JvmStatic
    fun getRecognizedText(requestCode: Int, resultCode: Int, data: Intent?): String? =
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Results come best first; missing data or an empty list gives null.
            data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        } else {
            null
        }
}
