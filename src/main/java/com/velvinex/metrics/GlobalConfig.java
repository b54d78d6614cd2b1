package com.velvinex.metrics;

/**
 * The collector's address, the "base_url" of the settings given to VigoSession.init.
 */
public final class GlobalConfig {
    private GlobalConfig() {
    }

    public static String getBaseUrl() {
        // Read on each call, so settings from a later init take effect at once.
        return config.settings.optString("base_url");
    }
}
