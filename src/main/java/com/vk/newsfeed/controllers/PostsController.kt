/*
 * Runs the actions of a post's menu as server requests or local steps. Requests go through the
 * private PostRequest, which takes a method name and, optionally, the post's owner and id. It runs
 * onSuccess on the UI thread only when the answer counts as success, and shows errors with
 * showError. A successful fave toggle, a successful author hide and uninteresting feedback are
 * fired through NewsfeedController so open feeds can update or drop the entry. Most actions also
 * log an analytics event with the caller's ref.
 */
package com.vk.newsfeed.controllers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.vk.api.base.ApiRequest
import com.vk.api.base.showError
import androidx.fragment.app.Fragment
import com.vk.core.util.AppContextHolder
import com.vk.sharing.Sharing
import com.vk.api.newsfeed.NewsfeedHidePromoAds
import com.vk.core.util.ToastUtils
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vtosters.lite.R
import com.vtosters.lite.data.Analytics
import com.vtosters.lite.general.fragments.WebViewFragment
import io.reactivex.disposables.Disposable
import org.json.JSONObject

/**
 * What a post's menu does: bookmark, hide the author, comments, copy link, repost, hide an ad.
 * Each change is told to the open feeds through [NewsfeedController].
 */
object PostsController {

    @JvmStatic
    fun toggleFave(post: Post): Disposable =
        PostRequest(if (post.isFaved) "fave.removePost" else "fave.addPost", post, "id").call {
            // The flag is flipped only after the server agreed, so the entry changed event carries
            // the new state; the method was chosen from the old one.
            post.isFaved = !post.isFaved
            NewsfeedController.fire(NewsfeedController.ENTRY_CHANGED, post)
        }

    /** Stops showing the author's posts in the feeds and removes [entry] from them. */
    @JvmStatic
    fun hideAuthor(entry: NewsEntry?): Disposable? =
        authorBanRequest("newsfeed.addBan", entry)?.call { NewsfeedController.fire(NewsfeedController.ENTRY_REMOVED, entry) }

    /** A [method] request naming the author of [entry], a user or a community; null without an entry. */
    private fun authorBanRequest(method: String, entry: NewsEntry?): PostRequest? {
        // A promo post's inner post supplies the owner when it has one, and the entry itself
        // otherwise.
        val ownerId = ((entry as? PromoPost)?.post ?: entry)?.ownerId ?: return null
        return PostRequest(method, null, null).apply {
            // Positive owner ids are users and negative ones are communities, sent as positive:
            // owner -42 becomes group_ids=42.
            if (ownerId > 0) addIntParam("user_ids", ownerId) else addIntParam("group_ids", -ownerId)
        }
    }

    @JvmStatic
    fun openComments(context: Context, entry: NewsEntry?, ref: String) {
        val post = entry as? Post ?: return
        Analytics.event("post_open_comments").put("ref", ref).send()
        WebViewFragment.WebViewPageFragment(post.link).internal().open(context)
    }

    @JvmStatic
    fun copyLink(context: Context, entry: NewsEntry?, ref: String) {
        // Same unwrapping as for bans, but the result must be a Post or nothing is copied.
        val post = ((entry as? PromoPost)?.post ?: entry) as? Post ?: return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, post.link))
        Analytics.event("post_copy_link").put("ref", ref).send()
        ToastUtils.showToast(R.string.link_copied)
    }

    /** Shares [post] on the user's own wall. */
    @JvmStatic
    fun repost(context: Context, post: Post?): Disposable? {
        post ?: return null
        // The object id joins owner and post: owner -5 and post 10 give wall-5_10.
        return PostRequest("wall.repost", null, null).apply { addParam("object", "wall${post.ownerId}_${post.postId}") }
            .call { ToastUtils.showToast(R.string.post_reposted) }
    }

    @JvmStatic
    fun hideAuthorPosts(context: Context, entry: NewsEntry?, ref: String, undo: Boolean): Disposable? {
        Analytics.event("post_hide_author").put("ref", ref).put("undo", undo).send()
        // Undoing lifts the ban and fires no feed event.
        if (undo) return authorBanRequest("newsfeed.deleteBan", entry)?.call { }
        return hideAuthor(entry)
    }

    /** Tells whether [entry] was interesting; an uninteresting one leaves the feeds. */
    @JvmStatic
    fun sendFeedback(context: Context, entry: NewsEntry?, interesting: Boolean) {
        Analytics.event("post_feedback").put("owner_id", entry?.ownerId).put("id", entry?.id).put("interesting", interesting).send()
        // Only the uninteresting case changes the feeds; the interesting one is just logged.
        if (!interesting) NewsfeedController.fire(NewsfeedController.ENTRY_REMOVED, entry)
    }

    @JvmStatic
    fun share(context: Context, post: Post) = Sharing.from(context).shareLink(post.link)

    @JvmStatic
    fun openFeedSettings(fragment: Fragment, entry: NewsEntry?, ref: String) {
        Analytics.event("feed_settings_open").put("ref", ref).send()
        WebViewFragment.WebViewPageFragment("https://vk.com/feed?section=settings").internal().open(fragment.context)
    }

    @JvmStatic
    fun editPost(post: Post?, ref: String) {
        post ?: return
        Analytics.event("post_edit").put("ref", ref).send()
        // The edit page is the post's link with an edit query appended.
        WebViewFragment.WebViewPageFragment(post.link + "?act=edit").internal().open(AppContextHolder.context)
    }

    @JvmStatic
    fun hideAd(context: Context, adData: String?): Disposable =
        NewsfeedHidePromoAds(adData).apply { prepare() }.toUiObservable()
            .subscribe({ ToastUtils.showToast(R.string.hide_ad_confirmation) }, { it.showError() })

    private class PostRequest(method: String, post: Post?, idKey: String?) : ApiRequest<Boolean>(method) {
        init {
            // Owner and id are added only when both a post and an id key are given; otherwise the
            // caller adds its own params.
            if (post != null && idKey != null) {
                addIntParam("owner_id", post.ownerId)
                addIntParam(idKey, post.postId)
            }
        }

        // Success is either a bare 1 in response or an object whose success field is 1. Anything
        // else parses as false, and call then skips onSuccess without showing an error.
        override fun parseResponse(json: JSONObject) =
            json.opt("response").let { it == 1 || (it as? JSONObject)?.optInt("success") == 1 }

        fun call(onSuccess: () -> Unit): Disposable =
            toUiObservable().subscribe({ if (it) onSuccess() }, { it.showError() })
    }
}
