package b.h.c.j

import com.vk.api.base.ApiRequest
import com.vk.dto.feedlikes.FeedLikesResponse
import com.vk.feedlikes.views.FeedLikesFilter

import org.json.JSONObject

class FeedLikesGet
/**
 * Constructs new FeedLikesGet API Request
 * @param startFrom - Start position for pagination
 * @param filter - Filter for like types as in [FeedLikesFilter]
 * @param feedSource source of this feed
 */
(startFrom: String, filter: FeedLikesFilter, feedSource: String) :
    ApiRequest<FeedLikesResponse>("execute.getFeedLikes") {

    private val feedSource: String

    init {
        this.feedSource = feedSource
        addParam("start_from", startFrom)
        addIntParam("photo_sizes", 1)
        addParam("fields", "photo_50,photo_100,photo_200")
        // A second "fields" entry; whether it replaces or joins the earlier one depends on
        // addParam.
        addParam("fields", "id,first_name,first_name_dat,last_name,last_name_dat,sex,screen_name,photo_50,photo_100,online_info,video_files,verified,trending,is_member,friend_status")
        // ALL is matched by identity, so it sends the full like-type list instead of its own
        // likeTypes.
        if (filter === FeedLikesFilter.ALL) {
            addParam("like_types", FeedLikesFilter.allLikeTypes())
        } else {
            addParam("like_types", filter.likeTypes())
        }
    }


    override fun parseResponse(json: JSONObject): FeedLikesResponse {
        // feedSource is kept only to pass through to the parsed response.
        return FeedLikesResponse.parse(json.getJSONObject("response"), feedSource)
    }
}
