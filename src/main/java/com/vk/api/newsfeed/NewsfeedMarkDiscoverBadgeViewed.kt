package com.vk.api.newsfeed

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * Clears the badge over the discover tab.
 */
class NewsfeedMarkDiscoverBadgeViewed : ApiRequest<Boolean>("newsfeed.markDiscoverBadgeViewed") {
    /**
     * True only for a response of 1. A missing value reads as 0.
     */
    override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
}
