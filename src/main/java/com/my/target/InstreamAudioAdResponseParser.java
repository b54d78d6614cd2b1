/*
 * Turns an instream audio reply into a section of named breaks. A reply that is VAST itself goes
 * whole into the "preroll" break. Otherwise the reply is read as JSON: the object under the
 * configured format holds a "sections" array, and each entry's "vast" text is parsed into the
 * break that entry names. Every VAST string gets its own VastParser, whose banners are appended to
 * the break, so entries that repeat a name add their banners to one break.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.common.models.VideoData;
import com.my.target.p1.c.b.InstreamAudioAdSection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads an instream audio reply: a bare VAST reply fills "preroll"; the JSON form names its breaks,
 * each with its own VAST.
 */
public final class InstreamAudioAdResponseParser extends AdResponseParser<InstreamAudioAdSection> {
    private InstreamAudioAdResponseParser() {
    }

    @NonNull
    public static InstreamAudioAdResponseParser create() {
        return new InstreamAudioAdResponseParser();
    }

    @Nullable
    @Override
    public InstreamAudioAdSection parseResponse(@NonNull String data, @NonNull AdService service, @Nullable InstreamAudioAdSection section, @NonNull AdConfig config, @NonNull Context context) {
        // A section passed in from an earlier call is filled further; without one, a fresh section
        // is made.
        if (section == null) {
            section = InstreamAudioAdSection.create();
        }
        if (isVast(data)) {
            addVast(data, "preroll", section, service, config, context);
            return section;
        }
        JSONObject root = toJson(data, context);
        JSONObject sectionJson = root == null ? null : root.optJSONObject(config.getFormat());
        JSONArray breaks = sectionJson == null ? null : sectionJson.optJSONArray("sections");
        // If the root, the format object or the "sections" array is missing, the loop never runs
        // and the section is returned with nothing added from this reply.
        for (int i = 0; breaks != null && i < breaks.length(); i++) {
            JSONObject breakJson = breaks.optJSONObject(i);
            if (breakJson != null) {
                // An entry without "name" goes into "preroll"; an entry without "vast" passes an
                // empty string, which the XML parser rejects and VastParser logs.
                addVast(breakJson.optString("vast"), breakJson.optString("name", "preroll"), section, service, config, context);
            }
        }
        return section;
    }

    private static void addVast(@NonNull String vast, @NonNull String name, @NonNull InstreamAudioAdSection section,
                                @NonNull AdService service, @NonNull AdConfig config, @NonNull Context context) {
        // The service is shared, so wrappers found in this VAST are added to it as further
        // services.
        VastParser parser = VastParser.create(config, service, context);
        parser.parse(vast);
        MediaSection mediaSection = section.getSection(name);
        for (MediaBanner<VideoData> banner : parser.getBanners()) {
            mediaSection.addBanner(banner);
        }
    }
}
