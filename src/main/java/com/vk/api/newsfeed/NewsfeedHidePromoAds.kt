package com.vk.api.newsfeed

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * Hides the promoted posts of one ad block.
 */
class NewsfeedHidePromoAds(private val adData: String?) : ApiRequest<Boolean>("newsfeed.hidePromoAds") {

    /** Adds the ad block's data; without it the server hides every promoted block. */
    fun prepare() {
        // A null or empty adData sends no ad_data at all.
        if (!adData.isNullOrEmpty()) addParam("ad_data", adData)
    }

    /**
     * True only for a response of 1. A missing or non-numeric value reads as 0.
     */
    override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
}
