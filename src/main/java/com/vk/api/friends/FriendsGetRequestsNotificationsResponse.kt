/*
 * Builds friend requests and suggestions from one answer. parse first indexes the answer's
 * profiles by id. It then reads the request and recommendation items, each only when its bit is
 * set in params. Both counts are taken from the answer whatever the bits. A suggestion is built
 * from its user's profile JSON with the item's description added.
 */
package com.vk.api.friends

import android.util.SparseArray
import b.h.c.f.c.RecommendedProfileFactory
import com.vk.dto.common.RecommendedProfile
import com.vk.dto.user.RequestUserProfile
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/**
 * Incoming friend requests and friend suggestions, with their totals.
 */
class FriendsGetRequestsNotificationsResponse(
    val requestsCount: Int,
    val requests: List<RequestUserProfile>,
    val recommendationsCount: Int,
    val recommendations: List<RecommendedProfile>
) {

    /**
     * Which parts of the answer to read.
     */
    enum class RequestsParams(val params: Int) {
        /**
         * The flags combine with or, so ALL is 3 and parse reads both parts, while REQUESTS is 1
         * and reads requests only.
         */
        ALL(PARSE_REQUESTS or PARSE_RECOMMENDATIONS),
        REQUESTS(PARSE_REQUESTS)
    }

    companion object {
        const val PARSE_REQUESTS = 1
        const val PARSE_RECOMMENDATIONS = 2

        @JvmStatic
        fun parse(json: JSONObject, params: Int): FriendsGetRequestsNotificationsResponse {
            val profileJsons = json.optJSONArray("profiles")
            val byId = mutableMapOf<Int, JSONObject>()
            for (i in 0 until (profileJsons?.length() ?: 0)) {
                // A later profile with the same id replaces an earlier one, so each id yields one
                // profile.
                profileJsons!!.getJSONObject(i).let { byId[it.optInt("id")] = it }
            }
            val profiles = byId.values.map { UserProfile(it) }
            val requestProfiles = SparseArray<RequestUserProfile>()
            profiles.forEach { requestProfiles.put(it.uid, RequestUserProfile(it)) }

            val requestsJson = json.optJSONObject("requests")
            val requests = if (params and PARSE_REQUESTS == 0) emptyList() else
                items(requestsJson).map { RequestUserParser(requestProfiles, profiles).parse(it) }
            val recommendationsJson = json.optJSONObject("recommendations")
            val recommendations = if (params and PARSE_RECOMMENDATIONS == 0) emptyList() else
                items(recommendationsJson).mapNotNull { item ->
                    val profile = byId[item.optInt("user_id")] ?: return@mapNotNull null
                    // The profile is copied through its text, so the description goes into the
                    // copy and byId keeps the original unchanged.
                    val merged = JSONObject(profile.toString()).put("description", item.optString("description"))
                    RecommendedProfileFactory.createProfile(item.optString("type"), merged)
                }
            return FriendsGetRequestsNotificationsResponse(
                requestsJson?.optInt("count") ?: 0, requests,
                recommendationsJson?.optInt("count") ?: 0, recommendations
            )
        }

        private fun items(json: JSONObject?): List<JSONObject> {
            val items = json?.optJSONArray("items") ?: return emptyList()
            return (0 until items.length()).map { items.getJSONObject(it) }
        }
    }
}
