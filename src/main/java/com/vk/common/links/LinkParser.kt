package com.vk.common.links

import android.text.SpannableString
import android.text.util.Linkify

/**
 * Turns the web addresses of a text into clickable links.
 */
object LinkParser {
    /**
     * Copies the text into a SpannableString so link spans can be added; only web addresses are
     * linked.
     */
    fun parse(text: CharSequence): CharSequence = SpannableString(text).apply { Linkify.addLinks(this, Linkify.WEB_URLS) }
}
