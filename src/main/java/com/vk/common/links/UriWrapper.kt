/*
 * Wraps an Android Uri for link matching: callers test the host and path segments, then read regex
 * groups or query parameters from the same wrapper. Segments start as one element holding the
 * whole path until setSegments replaces them. matchesSegment keeps the last Matcher, so the group
 * getters only work after it has been called on this wrapper.
 */
package com.vk.common.links

import android.net.Uri
import com.vk.core.extensions.toIntSafe
import java.net.URLDecoder
import java.util.regex.Matcher
import kotlin.text.Regex

class UriWrapper(
    private val uri: Uri,
    private var segments: Array<String> = arrayOf(uri.path ?: ""),
    private var matcher: Matcher? = null
) {

    constructor(uri: Uri) : this(uri, arrayOf(uri.path ?: ""), null)

    private val section: String? = uri.getParam("section")

    /**
     * Lazy and cached: decodes the whole URI, then rewrites bracketed keys, so c[q]=cats becomes
     * c_q=cats, and only lowercase key names are rewritten. The new wrapper takes its segments
     * from its own path and ignores any setSegments call made here.
     */
    val fixed: UriWrapper by lazy {
        // c[id]=... -> c_id=...
        val decodedUrl = URLDecoder.decode(getUri().toString())
        val fixedUri = Uri.parse(decodedUrl.replace("c\\[([a-z]+)\\]=".toRegex(), "c_$1="))
        UriWrapper(fixedUri)
    }

    fun isHost(str: String): Boolean {
        return uri.host == str
    }

    fun isSegment(segment: String, index: Int = 0): Boolean {
        return index in 0 until segments.size && segments[index] == segment
    }

    fun matchesSegment(pattern: Regex, negativePattern: Regex = pattern, negativePattern2: Regex? = null, index: Int = 0): Boolean {
        if (index !in 0 until segments.size) return false
        // The Matcher is saved before the result is decided, so later group reads see this pattern
        // even when false is returned.
        val matchCurrent = pattern.toPattern().matcher(segments[index]).also { matcher = it }.matches().let {
            if (pattern !== negativePattern) negativePattern.matches(segments[index]) else it
        }
        return matchCurrent && (negativePattern2 == null || !negativePattern2.matches(segments[index]))
    }

    fun hasAllParams(vararg param: String): Boolean {
        return param.all {
            !getParam(it).isNullOrEmpty()
        }
    }

    /**
     * Throws if matchesSegment was never called, and Matcher throws IllegalStateException if the
     * saved match failed.
     */
    fun getGroup(groupIndex: Int): String = matcher!!.group(groupIndex)

    fun getGroupInt(groupIndex: Int) = getGroup(groupIndex).toIntSafe()

    fun getGroupOrNull(groupIndex: Int): String? {
        return if (groupIndex in 0..matcher!!.groupCount())
            matcher!!.group(groupIndex)
        else
            null
    }

    fun getSegment(index: Int): String? =
        if (index in 0 until segments.size)
            segments[index]
        else
            null

    fun getSection() =
        section

    fun getParam(name: String): String? =
        uri.getParam(name)

    /**
     * Every name is looked up before one is picked, and an empty value counts as found here,
     * unlike in hasAllParams.
     */
    fun getFirstParam(vararg names: String): String? =
        names.map { getParam(it) }.firstOrNull { it != null }

    fun getIntParam(name: String) =
        getParam(name).toIntSafe()

    fun getUri(): Uri =
        uri

    fun setSegments(segments: Array<String>) {
        this.segments = segments
    }
}
