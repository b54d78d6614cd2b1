/*
 * Builds an execute.storiesDeleteBan request for a single owner and parses the reply's response
 * object into a GetStoriesResponse, returning null on any exception.
 */
package com.vk.api.stories;

import androidx.annotation.NonNull;

import com.vk.api.base.ApiRequest;
import com.vk.dto.stories.model.GetStoriesResponse;

import org.json.JSONObject;

public class StoriesDeleteBan extends ApiRequest<GetStoriesResponse> {

    public StoriesDeleteBan(int storiesOwnerId) {
        super("execute.storiesDeleteBan");
        addIntParam("func_v", 4);
        // The parameter name is plural, but this constructor sends only one owner id.
        addIntParam("owners_ids", storiesOwnerId);
    }

    @Override
    public GetStoriesResponse parseResponse(@NonNull JSONObject jsonObj) {
        try {
            return new GetStoriesResponse(jsonObj.getJSONObject("response"));
        } catch (Exception e) {
            return null;
        }
    }
}
