/*
 * Follows a URL's redirects by hand, one request per hop and at most ten requests, and stops on
 * reaching a store link. perform returns the last address reached, or null when the first request
 * fails.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a tracking pixel or follows a click link through its redirects, stopping at a store link.
 */
public final class HttpStatRequest {
    private static final int MAX_REDIRECTS = 10;

    private HttpStatRequest() {
    }

    @NonNull
    public static HttpStatRequest newRequest() {
        return new HttpStatRequest();
    }

    /** Returns the last address reached, or null when the first request failed. */
    @Nullable
    public String perform(@NonNull String url, @NonNull Context context) {
        String current = url;
        try {
            // A store link is returned without being requested, and after ten redirect hops the
            // last Location is returned without being requested.
            for (int i = 0; i < MAX_REDIRECTS && !UrlResolver.isStoreLink(current); i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
                // Redirects are turned off so each hop can be checked for a store link before it
                // is requested.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                // Any status outside 300 to 399, or a redirect without Location, ends the chain at
                // the current address.
                if (code < 300 || code >= 400 || location == null) {
                    return current;
                }
                // A Location without a scheme is resolved against the current URL, so /b after a
                // request for a page at /a/c becomes /b on the same host.
                current = location.contains("://") ? location : new URL(new URL(current), location).toString();
            }
            return current;
        } catch (Exception e) {
            Tracer.logIfEnabled("stat request failed: " + e.getMessage());
            // A failure on the first request gives null, and a later failure returns the last
            // address reached through a redirect.
            return current.equals(url) ? null : current;
        }
    }
}
