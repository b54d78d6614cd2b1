/*
 * Turns an additionalData JSON object into a new AdService for its "url". The service, config and
 * context it was created with serve only to log a missing url.
 */
package com.my.target;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Reads an "additionalData" banner: a further address to ask for ads.
 */
public final class AdditionalDataParser {
    @NonNull
    private final AdService service;
    @NonNull
    private final AdConfig config;
    @NonNull
    private final Context context;

    private AdditionalDataParser(@NonNull AdService service, @NonNull AdConfig config, @NonNull Context context) {
        this.service = service;
        this.config = config;
        this.context = context;
    }

    @NonNull
    public static AdditionalDataParser create(@NonNull AdService service, @NonNull AdConfig config, @NonNull Context context) {
        return new AdditionalDataParser(service, config, context);
    }

    @Nullable
    public AdService parse(@NonNull JSONObject json) {
        // optString gives an empty string for an absent key, so a missing url and an empty one are
        // both rejected.
        String url = json.optString("url");
        if (TextUtils.isEmpty(url)) {
            // The log names the slot and the address whose reply held the entry.
            LogMessage.create("Required field").withMessage("additionalData has no url").withSlotId(config.getSlotId())
                    .withUrl(service.getUrl()).send(context);
            return null;
        }
        // The new service is returned on its own; it is not attached to the service that was
        // parsed.
        return AdService.newService(url);
    }
}
