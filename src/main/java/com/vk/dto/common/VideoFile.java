package com.vk.dto.common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A video as the API returns one, with its owner's name and photo filled in from the answer's
 * profiles and groups.
 */
public class VideoFile {
    public int id;
    public int ownerId;
    public int uid;
    public String title;
    public int views;
    public int date;
    public int duration;
    public String live;
    public Image image;
    public String ownerName;
    public String ownerPhoto;
    public VerifyInfo ownerVerifyInfo;
    public boolean ownerFemale;
    public boolean ownerSubscribed;
    /** Why the video can't be watched; null when it can. */
    public String restriction;

    public VideoFile() {
    }

    public VideoFile(JSONObject json) {
        id = json.optInt("id");
        ownerId = json.optInt("owner_id");
        // When "user_id" is absent, uid falls back to the owner id.
        uid = json.optInt("user_id", ownerId);
        title = json.optString("title");
        views = json.optInt("views");
        date = json.optInt("date");
        duration = json.optInt("duration");
        // The fallback is null, not "", so isLive and isLiveUpcoming are both false when the key
        // is missing.
        live = json.optString("live_status", null);
        JSONArray images = json.optJSONArray("image");
        // image stays null when the array is absent, which is not the same as an empty Image.
        image = images == null ? null : new Image(images);
        JSONObject restrictionJson = json.optJSONObject("restriction");
        // Set only when the object is present; its title may then be "".
        restriction = restrictionJson == null ? null : restrictionJson.optString("title");
    }

    public boolean isLive() {
        return "started".equals(live);
    }

    public boolean isLiveUpcoming() {
        return "upcoming".equals(live);
    }

    /** The id that the API and the catalog's commands know a video by: "ownerId_videoId". */
    public static String createVideoId(int ownerId, int videoId) {
        // For example, ownerId -1 and videoId 5 give "-1_5"; a negative owner keeps its minus
        // sign.
        return ownerId + "_" + videoId;
    }
}
