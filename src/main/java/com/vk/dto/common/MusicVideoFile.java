package com.vk.dto.common;

import org.json.JSONObject;

/**
 * A music video: a video with its performer.
 */
public class MusicVideoFile extends VideoFile {
    public String artist;

    public MusicVideoFile(JSONObject json) {
        super(json);
        // optString gives "" when "main_artist" is missing.
        artist = json.optString("main_artist");
    }
}
