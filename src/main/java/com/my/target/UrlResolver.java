package com.my.target;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Resolves the given url asynchronously through {@link HttpStatRequest} and passes the result to the callback
 */

public class UrlResolver {
    public interface ResolveCallback {
        void onResolved(@Nullable String url);
    }

    private final static String[] storePrefixes = {"http://play.google.com", "https://play.google.com", "http://market.android.com", "https://market.android.com", "market://", "samsungapps://"};

    @NonNull
    private final String url;

    @Nullable
    private ResolveCallback callback;

    private UrlResolver(@NonNull String url) {
        this.url = url;
    }

    // Checks, if the url is direct link to market or samsung store
    public static boolean isStoreLink(@Nullable String url) {
        // Null or empty input returns false before any prefix is checked.
        if (!TextUtils.isEmpty(url)) {
            for (String prefix : storePrefixes) {
                if (url.startsWith(prefix)) {
                    return true;
                }
            }
        }

        return false;
    }

    // Checks, if the Url is direct link to samsung store
    public static boolean isSamsungAppsLink(@NonNull String url) {
        return url.startsWith("samsungapps://");
    }

    // Checks, if url starts with https
    public static boolean isHttpsLink(@Nullable String url) {
        // Only the scheme prefix "https" is tested, so any string that starts with those letters
        // passes.
        return !TextUtils.isEmpty(url) && url.startsWith("https");
    }

    // Creates new UrlResolver instance for given url
    @NonNull
    public static UrlResolver create(@NonNull String url) {
        return new UrlResolver(url);
    }

    // Sets callback for the final url
    @NonNull
    public UrlResolver setCallback(@Nullable ResolveCallback callback) {
        this.callback = callback;
        return this;
    }

    // Executes url resolution asynchronously
    public void resolve(@NonNull final Context context) {
        // The application context is held so the background task does not keep an Activity alive.
        final Context appContext = context.getApplicationContext();

        final Runnable workerTask = new Runnable() {
            @Override
            public void run() {
                final String resolvedUrl = HttpStatRequest.newRequest().perform(url, appContext);

                // Without a callback the request still runs, but its result is dropped.
                if (callback == null) {
                    return;
                }

                // The callback is read again on the main thread, because setCallback(null) may
                // have run in the meantime.
                AsyncCommand.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Extra check - it might be cleared meanwhile
                        if (callback != null) {
                            callback.onResolved(resolvedUrl);
                            // The callback is cleared after delivery, so each resolve call reports
                            // at most once even if it is reused.
                            callback = null;
                        }
                    }
                });
            }
        };

        AsyncCommand.runInBackground(workerTask);
    }
}
