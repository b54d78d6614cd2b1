/*
 * Builds the discover API calls and turns their JSON into containers. DiscoverGet fills a
 * DiscoverItemsContainer stamped with load time and feed id, which DiscoverDataProvider's
 * freshness and feed-match checks read; DiscoverGetCategories does the same for sections. Both
 * walk arrays with the forEach below, which tolerates a null array.
 */
package com.vk.discover

import android.util.SparseArray
import com.vk.api.base.ApiRequest
import com.vk.dto.discover.DiscoverCategory
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.newsfeed.Owner
import org.json.JSONArray
import org.json.JSONObject

/**
 * One page of a discover feed, from the [startFrom] cursor; with a [query], only the posts that
 * contain it.
 */
internal class DiscoverGet(private val feedId: String, startFrom: String?, count: Int, query: String? = null) :
    ApiRequest<DiscoverItemsContainer>("newsfeed.getDiscover") {

    init {
        addParam("id", feedId)
        query?.let { addParam("q", it) }
        // A null cursor asks for the first page as "0".
        addParam("start_from", startFrom ?: "0")
        addIntParam("count", count)
    }

    override fun parseResponse(json: JSONObject): DiscoverItemsContainer {
        val response = json.getJSONObject("response")
        val owners = SparseArray<Owner>()
        // Users are keyed by their id, groups by the negated id, so group 5 sits at -5 in the
        // owner table passed to DiscoverItem.parse.
        response.optJSONArray("profiles").forEach { owners.put(it.optInt("id"), Owner.fromUser(it)) }
        response.optJSONArray("groups").forEach { owners.put(-it.optInt("id"), Owner.fromGroup(it)) }
        val items = ArrayList<DiscoverItem>()
        // Blocks that parse to null are dropped.
        response.optJSONArray("items").forEach { item -> DiscoverItem.parse(item, owners)?.let { items.add(it) } }
        // A missing or empty next_from becomes a null cursor.
        return DiscoverItemsContainer(items, DiscoverItemsContainer.Info(
            title = response.optString("title", null),
            nextFrom = response.optString("next_from").takeIf { it.isNotEmpty() },
            loadedAt = System.currentTimeMillis(),
            id = feedId
        ))
    }
}

/**
 * The discover feed's sections.
 */
internal class DiscoverGetCategories : ApiRequest<DiscoverCategoriesContainer>("newsfeed.getDiscoverCategories") {
    override fun parseResponse(json: JSONObject): DiscoverCategoriesContainer {
        val response = json.getJSONObject("response")
        val categories = ArrayList<DiscoverCategory>()
        response.optJSONArray("items").forEach { categories.add(DiscoverCategory.parse(it)) }
        // A missing selected index defaults to 0.
        return DiscoverCategoriesContainer(categories, response.optInt("selected"), System.currentTimeMillis())
    }
}

/**
 * A null array has length 0, so this!! is reached only for a non-null array; non-object elements
 * are skipped.
 */
private inline fun JSONArray?.forEach(action: (JSONObject) -> Unit) {
    for (i in 0 until (this?.length() ?: 0)) this!!.optJSONObject(i)?.let(action)
}
