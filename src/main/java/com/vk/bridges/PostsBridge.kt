/*
 * Opens a post through a builder. openPost returns a PostOpener, and optional calls set the
 * referrer, view mode and discover flag. open then sends one post_open analytics event with those
 * values before showing the post's link in the in-app web page.
 */
package com.vk.bridges

import android.content.Context
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.data.Analytics
import com.vtosters.lite.general.fragments.WebViewFragment

/**
 * Opens a feed's posts: the post's page, told where it was opened from.
 */
object PostsBridge {

    fun openPost(post: Post) = PostOpener(post)

    /** The opening of one post. */
    class PostOpener(private val post: Post) {
        private var ref: String? = null
        private var viewMode: String? = null
        private var fromDiscover = false

        fun setReferrer(ref: String, viewMode: String) = apply {
            this.ref = ref
            this.viewMode = viewMode
        }

        fun fromDiscover() = apply { fromDiscover = true }

        fun open(context: Context): Boolean {
            // Unset values are sent as null, and the event is sent before the page opens, whatever
            // open returns.
            Analytics.event("post_open").put("ref", ref).put("view_mode", viewMode).put("discover", fromDiscover).send()
            return WebViewFragment.WebViewPageFragment(post.link).internal().open(context)
        }
    }
}

fun postsBridge() = PostsBridge
