package com.vk.stories.clickable

import android.text.style.UnderlineSpan

/**
 * A span of a story text that becomes a tap area: drawn underlined.
 */
abstract class StoryMentionSpanBase : UnderlineSpan()

/** Marks the mention of the user [id]. */
class StoryMentionSpan(private val id: Int) : StoryMentionSpanBase() {
    fun id() = id
}

/** Marks a hashtag, `#` included. */
class StoryHashtagSpan(private val hashtag: String) : StoryMentionSpanBase() {
    fun hashtag() = hashtag
}
