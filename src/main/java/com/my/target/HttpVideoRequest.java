/*
 * Downloads a file with HttpAdRequest.get and writes it to the app's cache directory. It returns
 * the file's absolute path, or null when the download or the write fails.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads a media file into the cache and returns its local path.
 */
public final class HttpVideoRequest {
    private HttpVideoRequest() {
    }

    @NonNull
    public static HttpVideoRequest newRequest() {
        return new HttpVideoRequest();
    }

    @Nullable
    public String makeRequest(@NonNull String url, @NonNull Context context) {
        byte[] body = HttpAdRequest.get(url);
        if (body == null) {
            return null;
        }
        // The file name comes from the URL's hash in hex, so downloading the same URL again
        // overwrites the same file.
        File file = new File(context.getCacheDir(), "mt_media_" + Integer.toHexString(url.hashCode()));
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(body);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Tracer.logIfEnabled("cannot cache media: " + e.getMessage());
            return null;
        }
    }
}
