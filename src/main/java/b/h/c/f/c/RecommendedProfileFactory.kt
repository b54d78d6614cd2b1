/*
 * Picks the profile model by recommendation type: "holiday_friends" gets the actionable variant
 * parsed from JSON, and any other type gets a plain profile wrapping a UserProfile.
 */
package b.h.c.f.c

import com.vk.dto.common.ActionableRecommendedProfile
import com.vk.dto.common.RecommendedProfile
import com.vk.dto.user.UserProfile

import org.json.JSONObject

object RecommendedProfileFactory {

    @JvmStatic
    fun createProfile(type: String, json: JSONObject): RecommendedProfile {
        return if (type == "holiday_friends") {
            ActionableRecommendedProfile.parse(json)
        } else {
            RecommendedProfile(UserProfile(json))
        }
    }

}
