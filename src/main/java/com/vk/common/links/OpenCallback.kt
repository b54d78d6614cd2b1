package com.vk.common.links

/**
 * Told how opening a link or a document ended.
 */
interface OpenCallback {
    fun onSuccess() {}

    fun onError() {}

    fun onComplete() {}
}

/**
 * A callback that falls back to [onCallback] when the app could not open the link itself.
 */
abstract class OpenCallbackImpl(@Suppress("UNUSED_PARAMETER") context: android.content.Context) : OpenCallback {

    abstract fun onCallback()

    /**
     * Every error goes to onCallback; onSuccess and onComplete stay no-ops unless overridden.
     */
    override fun onError() = onCallback()
}
