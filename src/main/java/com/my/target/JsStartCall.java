package com.my.target;

import android.os.Build.VERSION;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge call named start. It always sends the format, the orientation mode and rotation set to
 * false. When any ads are excluded, it also adds a filter object that lists them under
 * excludeBanners.
 */
public class JsStartCall extends AbstractJsCall {
    public JsStartCall(@NonNull String format, @Nullable String[] excludedAds, int orientationMode) throws JSONException {
        super("start");
        this.params.put("format", format);
        this.params.put("orientation", orientationMode);
        this.params.put("rotation", false);
        // A null or empty exclusion list adds no filter key at all.
        if (excludedAds == null || excludedAds.length <= 0) {
            return;
        } else {
            JSONArray excludeBanners = null;
            // The JSONArray array constructor exists only from API 19, so older systems copy the
            // ids one by one.
            if (VERSION.SDK_INT < 19) {
                excludeBanners = new JSONArray();
                for (String banner: excludedAds) excludeBanners.put(banner);
            } else excludeBanners = new JSONArray((Object[])excludedAds);
            // Example: excludedAds of two ids gives filter {"excludeBanners":[id1,id2]}.
            JSONObject filter = new JSONObject();
            filter.put("excludeBanners", excludeBanners);
            this.params.put("filter", (Object)filter);
        }
    }
}
