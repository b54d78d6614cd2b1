package com.vk.navigation

/**
 * An activity that passes its results on to [ActivityResulter]s.
 */
interface ResulterProvider {
    fun addResulter(resulter: ActivityResulter?)

    fun removeResulter(resulter: ActivityResulter?)
}
