package com.vk.emoji

/**
 * Prepares text that may hold emoji for display. The platform font draws emoji itself, so text
 * passes through as it is.
 */
class Emoji private constructor() {

    /**
     * Returns the same object, null included. Nothing is replaced.
     */
    fun replaceEmoji(text: CharSequence?): CharSequence? = text

    companion object {
        private val instance = Emoji()

        @JvmStatic
        fun getInstance() = instance
    }
}
