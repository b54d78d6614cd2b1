package com.vk.dto.stories.model.clickable

/**
 * How a hashtag's text is drawn, by the name the API knows it under.
 */
enum class HashtagStyle(private val value: String) {
    UNDERLINE("underline");

    /**
     * The name sent to the API, which differs from the constant's name.
     */
    fun value() = value
}
