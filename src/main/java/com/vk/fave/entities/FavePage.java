/*
 * Reads a bookmarked page from server JSON. It holds either a user or a community as its owner,
 * and its tags in a mutable list that setPageTags rewrites in place.
 */
package com.vk.fave.entities;

import com.vk.dto.newsfeed.Owner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A bookmarked page: a user or a community, with the tags it was given.
 */
public class FavePage {

    public final Owner owner;
    public final List<FaveTag> tags = new ArrayList<>();

    public FavePage(JSONObject json) {
        JSONObject user = json.optJSONObject("user");
        // The user object wins when present; otherwise the owner comes from the group object.
        owner = user != null ? Owner.fromUser(user) : Owner.fromGroup(json.optJSONObject("group"));
        JSONArray tagsJson = json.optJSONArray("tags");
        // A page without a tags array keeps an empty list.
        for (int i = 0; tagsJson != null && i < tagsJson.length(); i++) {
            tags.add(new FaveTag(tagsJson.optJSONObject(i)));
        }
    }

    public Owner getOwner() {
        return owner;
    }
}
