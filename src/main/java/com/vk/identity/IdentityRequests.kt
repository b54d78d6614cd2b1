package com.vk.identity

import com.vk.api.base.ApiRequest
import com.vk.dto.identity.IdentityCard
import org.json.JSONObject

/**
 * The user's stored cards and the most cards of each type the server keeps.
 */
class IdentityGetCards : ApiRequest<Pair<List<IdentityCard>, Map<String, Int>>>("identity.getCards") {
    /**
     * Expects response.items as an array of cards and response.limits as an object mapping a type
     * to a count. A missing key throws JSONException.
     */
    override fun parseResponse(json: JSONObject): Pair<List<IdentityCard>, Map<String, Int>> {
        val response = json.getJSONObject("response")
        val items = response.getJSONArray("items")
        val limits = response.getJSONObject("limits")
        return (0 until items.length()).map { IdentityCard.parse(items.getJSONObject(it)) } to
            limits.keys().asSequence().associateWith { limits.getInt(it) }
    }
}

/** Stores a new card, an address with its country when [countryId] is set; answers its id. */
class IdentitySaveCard(type: String, label: String, data: String, countryId: Int = 0) : ApiRequest<Int>("identity.saveCard") {
    init {
        addParam("type", type)
        addParam("label", label)
        addParam("data", data)
        // 0 means no country, so the parameter is left out.
        if (countryId != 0) addIntParam("country_id", countryId)
    }

    override fun parseResponse(json: JSONObject) = json.getJSONObject("response").getInt("id")
}

/** Gives the chosen cards to the app that asked for them. */
class IdentitySendCards(appId: Int, cardIds: List<Int>) : ApiRequest<Boolean>("identity.sendCards") {
    init {
        addIntParam("app_id", appId)
        // Ids are joined by commas, so [3, 7] gives "3,7".
        addParam("card_ids", cardIds.joinToString(","))
    }

    /**
     * Only a response of exactly 1 counts as success, and a missing value gives false.
     */
    override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
}
