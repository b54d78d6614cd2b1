/*
 * Builds an execute.deleteStory request for one story of the given owner and parses the reply's
 * response object into a GetStoriesResponse.
 */
package com.vk.api.stories;

import androidx.annotation.NonNull;

import com.vk.api.base.ApiRequest;
import com.vk.dto.stories.model.GetStoriesResponse;

import org.json.JSONObject;

public class StoriesDelete extends ApiRequest<GetStoriesResponse> {

    public StoriesDelete(int storiesOwnerId, long storyId) {
        super("execute.deleteStory");
        addIntParam("func_v", 4);
        addIntParam("with_lives", 1);
        addIntParam("owner_id", storiesOwnerId);
        addLongParam("story_id", storyId);
    }

    @Override
    public GetStoriesResponse parseResponse(@NonNull JSONObject jsonObj) {
        try {
            // Any exception, such as a missing response key or a failing constructor, returns null
            // instead of propagating, so callers must check for null.
            return new GetStoriesResponse(jsonObj.getJSONObject("response"));
        } catch (Exception e) {
            return null;
        }
    }
}
