/*
 * Builds the "execute.getRequestsAndRecommendations" call with a count and a fixed func_v of 3. It
 * parses the "response" object with the params held by the given RequestsParams.
 */
package com.vk.api.friends

import com.vk.api.base.ApiRequest
import org.json.JSONObject

class FriendsGetRequestsAndRecommendations(private val responseParams: FriendsGetRequestsNotificationsResponse.RequestsParams, count: Int) : ApiRequest<FriendsGetRequestsNotificationsResponse>("execute.getRequestsAndRecommendations") {

    init {
        addIntParam("count", count)
        addIntParam("func_v", 3)
    }

    override fun parseResponse(json: JSONObject): FriendsGetRequestsNotificationsResponse {
        return FriendsGetRequestsNotificationsResponse.parse(json.getJSONObject("response"), responseParams.params)
    }

    /**
     * Only error code 9 is listed here.
     */
    override fun getSupportedErrors(): IntArray {
        return intArrayOf(9)
    }

    /**
     * A null or empty ref adds no parameter, and the same request is returned so calls can be
     * chained.
     */
    fun setRef(ref: String?): FriendsGetRequestsAndRecommendations {
        if (ref != null && ref.isNotEmpty()) addStringParam("ref", ref)
        return this
    }
}
