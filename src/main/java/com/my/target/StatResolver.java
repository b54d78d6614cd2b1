/*
 * Turns stats into URLs and sends one background request per URL through HttpStatRequest.
 * sendStats uses each stat's value as its URL, and sendProgressStats uses each stat's URL.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sends tracking pixels in the background.
 */
public final class StatResolver {
    private StatResolver() {
    }

    public static void sendStats(@NonNull Collection<? extends Stat> stats, @NonNull Context context) {
        List<String> urls = new ArrayList<>();
        for (Stat stat : stats) {
            urls.add(stat.getValue());
        }
        sendUrls(urls, context);
    }

    public static void sendProgressStats(@NonNull Collection<? extends ProgressStat> stats, @NonNull Context context) {
        List<String> urls = new ArrayList<>();
        for (ProgressStat stat : stats) {
            urls.add(stat.getUrl());
        }
        sendUrls(urls, context);
    }

    public static void sendUrls(@NonNull List<String> urls, @NonNull Context context) {
        // Only the application context is captured by the queued tasks, so they hold no activity
        // context; an empty list schedules nothing.
        final Context appContext = context.getApplicationContext();
        for (final String url : urls) {
            // Each URL gets its own background task instead of sharing one loop.
            AsyncCommand.runInBackground(new Runnable() {
                @Override
                public void run() {
                    HttpStatRequest.newRequest().perform(url, appContext);
                }
            });
        }
    }
}
