package com.vk.dto.common.data

import org.json.JSONObject

/**
 * One privacy setting: its key, title and the rules of who may see or do the thing.
 */
class PrivacySetting(val key: String, val title: String, val rules: List<PrivacyRule>) {

    /** Who a setting lets in: a category such as "all" or "friends", or listed users. */
    open class PrivacyRule(val category: String, val userIds: List<Int> = emptyList()) {

        companion object {
            @JvmStatic
            fun fromJson(json: JSONObject): PrivacyRule {
                // Only the "allowed" owners are read.
                val owners = json.optJSONObject("owners")?.optJSONArray("allowed")
                // A missing category counts as "only_me", and a missing owners list gives empty
                // userIds.
                return PrivacyRule(json.optString("category", "only_me"),
                    owners?.let { array -> (0 until array.length()).map { array.getInt(it) } } ?: emptyList())
            }
        }
    }
}
