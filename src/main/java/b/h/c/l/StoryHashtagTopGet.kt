/*
 * Requests top story hashtags from stories.getTopHashtags for the given prefix and parses the
 * object under "response" into a StoryHashtagSearchResult.
 */
package b.h.c.l

import com.vk.api.base.ApiRequest
import com.vk.stories.clickable.models.StoryHashtagSearchResult

import org.json.JSONObject

class StoryHashtagTopGet(
    private val prefix: String
) : ApiRequest<StoryHashtagSearchResult>("stories.getTopHashtags") {

    init {
        addParam("prefix", prefix)
    }

    /**
     * If the reply has no "response" object, getJSONObject throws a JSONException.
     */
    override fun parseResponse(json: JSONObject): StoryHashtagSearchResult {
        return StoryHashtagSearchResult.parse(json.getJSONObject("response"))
    }

}
