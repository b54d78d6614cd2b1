package com.vk.auth.enterphone.choosecountry

import org.json.JSONObject

/**
 * A country a phone number can belong to: its dialling code ("7") and two-letter code ("RU").
 */
data class Country(val id: Int, val phoneCode: String, val codeLong: String, val name: String) {

    constructor(json: JSONObject) : this(json.getInt("id"), json.getString("phone_code"), json.getString("code"), json.getString("name"))

    /**
     * The label the list and country field show, e.g. "Russia +7".
     */
    override fun toString() = "$name +$phoneCode"

    companion object {
        /**
         * Used when no country from the server matches the locale.
         */
        val DEFAULT = Country(1, "7", "RU", "Russia")
    }
}
