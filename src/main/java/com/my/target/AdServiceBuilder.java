package com.my.target;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Builds the ad request address for a config from the ad server address, a setting.
 */
public final class AdServiceBuilder {
    /**
     * Static, so one address is shared by all builders.
     */
    @Nullable
    private static String serverUrl;

    private AdServiceBuilder() {
    }

    @NonNull
    public static AdServiceBuilder create() {
        return new AdServiceBuilder();
    }

    /** Sets the ad server address, such as "http://host:port/mobile/". */
    public static void setServerUrl(@Nullable String url) {
        serverUrl = url;
    }

    /** Returns null while no ad server is set. */
    @Nullable
    public AdService build(@NonNull AdConfig config, @NonNull Context context) {
        if (serverUrl == null) {
            Tracer.logIfEnabled("no ad server address set");
            return null;
        }
        String url = Uri.parse(serverUrl).buildUpon()
                .appendPath(Integer.toString(config.getSlotId()))
                .appendQueryParameter("format", config.getFormat())
                .build().toString();
        return AdService.newService(url);
    }
}
