package com.vk.navigation

import android.content.Intent

/**
 * Receives the results that an activity receives.
 */
interface ActivityResulter {
    /**
     * data is null when the finished activity set no result intent.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
