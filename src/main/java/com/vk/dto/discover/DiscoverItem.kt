package com.vk.dto.discover

import android.util.SparseArray
import com.vk.dto.common.actions.Action
import com.vk.dto.discover.ads.AdsCompact
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.NewsEntryFactory
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/**
 * One block of the discover feed: a post, a carousel, a titled group of items, an ad block or
 * the friends shortcut, as its [template] says.
 */
class DiscoverItem(
    val template: Template,
    val trackCode: String?,
    val entry: NewsEntry? = null,
    val ads: AdsCompact? = null,
    val carousel: Carousel? = null,
    private val title: String? = null,
    val profiles: List<UserProfile> = emptyList()
) {
    /** How a block is drawn; a removed post leaves its row, other blocks are redrawn in place. */
    enum class Template(private val remove: Boolean) {
        POST(true), CAROUSEL(false), FRIENDS(false), ADS_COMPACT(true), GROUP(false);

        fun shouldRemove() = remove
    }

    /**
     * The block's own title wins; otherwise the carousel's title is used.
     */
    fun getTitle(): String? = title ?: carousel?.getTitle()

    /** A horizontal row of items with a title and an optional button. */
    class Carousel(private val title: String?, val button: Button?, val items: List<NewsEntry>, val trackCode: String?) {
        fun getTitle() = title
    }

    /** A block's button: its text and what it does. */
    class Button(val text: String?, val action: Action?)

    companion object {
        @JvmStatic
        fun parse(json: JSONObject, owners: SparseArray<Owner>): DiscoverItem? {
            // The template is matched by upper-casing the text. An unknown or missing template
            // drops the whole block as null instead of throwing.
            val template = runCatching { Template.valueOf(json.optString("template").uppercase()) }.getOrNull() ?: return null
            val trackCode = json.optString("track_code", null)
            // An entry without a "type" is built as a post.
            val entry = json.optJSONObject("entry")?.let { NewsEntryFactory.create(it.optString("type", "post"), it, owners) }
            val ads = json.optJSONObject("ads")?.let { AdsCompact(it.optInt("id"), it.optString("title"), it.optString("ad_data", null)) }
            val carousel = json.optJSONObject("carousel")?.let { c ->
                val items = c.optJSONArray("items")
                // A missing items array gives an empty list, and an item without a type is built
                // as a post. The carousel reuses the block's track code.
                Carousel(c.optString("title", null),
                    c.optJSONObject("button")?.let { Button(it.optString("text", null), Action.parse(it.optJSONObject("action"))) },
                    (0 until (items?.length() ?: 0)).map { NewsEntryFactory.create(items!!.getJSONObject(it).optString("type", "post"), items.getJSONObject(it), owners) },
                    trackCode)
            }
            val profiles = json.optJSONArray("profiles")?.let { array -> (0 until array.length()).map { UserProfile(array.getJSONObject(it)) } }
            // A missing profiles array gives an empty list, never null.
            return DiscoverItem(template, trackCode, entry, ads, carousel, json.optString("title", null), profiles ?: emptyList())
        }
    }
}
