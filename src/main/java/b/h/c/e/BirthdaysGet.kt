/*
 * Calls the execute.getBirthdaysInfo API method for the given user ids, sent as a comma-joined
 * string and requesting the online_info field, and turns the reply into user profiles.
 */
package b.h.c.e

import com.vk.api.base.ApiRequest
import com.vk.dto.user.UserProfile

import java.util.ArrayList

import org.json.JSONObject

class BirthdaysGet(userIds: List<Int>) : ApiRequest<List<UserProfile>>("execute.getBirthdaysInfo") {

    init {
        addParam("user_ids", userIds.joinToString(","))
        addParam("fields", FIELDS.joinToString(","))
        addIntParam("func_v", 1)
    }

    override fun parseResponse(response: JSONObject): List<UserProfile> {
        val result = ArrayList<UserProfile>()
        // If "response" is missing or is not an array, an empty list is returned. An element that
        // is not an object makes getJSONObject throw.
        val jsonResult = response.optJSONArray("response")
        if (jsonResult != null) {
            val jsonObj = jsonResult
            val length = jsonObj.length()
            for (i in 0 until length) {
                val res = jsonObj.getJSONObject(i)
                result.add(UserProfile(res))
            }
        }
        return result
    }

    companion object {
        private val FIELDS: Array<String> = arrayOf("online_info")
    }
}
