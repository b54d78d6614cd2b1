/*
 * Fetches an ad response with a plain HTTP GET. perform turns the bytes from get into a UTF-8
 * string and treats a null body and an empty body alike as no ad. get is also used by
 * HttpVideoRequest to download media. Any status other than 200, any exception or any timeout ends
 * in null with a log line.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an ad response from the ad server.
 */
public final class HttpAdRequest {
    private HttpAdRequest() {
    }

    @NonNull
    public static HttpAdRequest create() {
        return new HttpAdRequest();
    }

    /** Returns the body, or null on an error or an empty reply (no ad). */
    @Nullable
    public String perform(@NonNull String url, @NonNull Context context) {
        byte[] body = get(url);
        return body == null || body.length == 0 ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8);
    }

    @Nullable
    static byte[] get(@NonNull String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second connect and read timeouts limit how long the calling thread blocks in
            // each phase.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // Only 200 counts, so any other code, 204 included, gives null.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Tracer.logIfEnabled("ad server replied " + connection.getResponseCode() + " for " + url);
                    return null;
                }
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The whole body is buffered in memory, 8 KB per read, until read returns -1.
                for (int read; (read = input.read(buffer)) != -1; ) {
                    output.write(buffer, 0, read);
                }
                input.close();
                return output.toByteArray();
            } finally {
                // Disconnect runs on every way out of the block, including the early null return.
                connection.disconnect();
            }
        } catch (Exception e) {
            Tracer.logIfEnabled("request failed: " + e.getMessage());
            return null;
        }
    }
}
