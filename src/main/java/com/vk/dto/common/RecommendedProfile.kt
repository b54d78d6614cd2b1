package com.vk.dto.common

import com.vk.dto.user.UserProfile
import org.json.JSONObject

/**
 * A person suggested to the user as a friend.
 */
open class RecommendedProfile(val profile: UserProfile)

/**
 * A suggestion that comes with a reason and an action, such as a friend's birthday.
 */
class ActionableRecommendedProfile(profile: UserProfile, val description: String) : RecommendedProfile(profile) {

    companion object {
        @JvmStatic
        fun parse(json: JSONObject) = ActionableRecommendedProfile(UserProfile(json), json.optString("description"))
    }
}
