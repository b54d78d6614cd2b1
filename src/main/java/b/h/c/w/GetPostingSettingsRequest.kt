/*
 * Requests posting settings for an owner via execute.getPostingSettings, sending the two boolean
 * flags as 1 or 0 together with func_v 4.
 */
package b.h.c.w

import com.vk.api.base.ApiRequest
import com.vk.core.extensions.GeneralFunctions
import com.vk.newsfeed.posting.dto.PostingSettings
import com.vk.newsfeed.posting.dto.PostingSettingsInfo

import org.json.JSONObject

class GetPostingSettingsRequest(
    ownerId: Int,
    withContent: Boolean,
    withPosterSettings: Boolean
) : ApiRequest<PostingSettingsInfo>("execute.getPostingSettings") {

    init {
        addIntParam("owner_id", ownerId)
        GeneralFunctions.toInt(withContent)
        addIntParam("isWithContent", if (withContent) 1 else 0)
        GeneralFunctions.toInt(withPosterSettings)
        addIntParam("isWithPosterSettings", if (withPosterSettings) 1 else 0)
        addIntParam("func_v", 4)
    }

    override fun parseResponse(json: JSONObject): PostingSettingsInfo {
        // Any exception while reading or parsing the reply, including a missing response object,
        // yields PostingSettingsInfo.empty() instead of failing the request.
        return try {
            val response = json.getJSONObject("response")
            PostingSettings.parse(response)
        } catch (e: Exception) {
            PostingSettingsInfo.empty()
        }
    }
}
