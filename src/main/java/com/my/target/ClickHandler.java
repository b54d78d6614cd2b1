/*
 * Handles a banner click in a fixed order. Click stats are sent first, then the deeplink is tried.
 * Only when the deeplink is empty or cannot be opened is the given url used, or else the tracking
 * link. Store links and non-http links open directly, while http links go through UrlResolver and
 * open at their resolved address when one comes back.
 */
package com.my.target;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Handles a click on a banner: sends its click pixels, then opens its deeplink, its store link at
 * once, or any other link after following its redirects.
 */
public final class ClickHandler {
    private ClickHandler() {
    }

    public static void handleClick(@NonNull AdBanner banner, @NonNull Context context) {
        handleClick(banner, null, context);
    }

    public static void handleClick(@NonNull AdBanner banner, @Nullable String url, @NonNull final Context context) {
        StatResolver.sendStats(banner.getStatHolder().getStatsByName("click"), context);
        String deeplink = banner.getDeeplink();
        // A deeplink that opens ends the click here, and the url argument and tracking link are
        // then ignored.
        if (!TextUtils.isEmpty(deeplink) && open(deeplink, context)) {
            return;
        }
        String link = url != null ? url : banner.getTrackingLink();
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // Anything not starting with http, such as a custom scheme, skips redirect resolution and
        // opens as it is.
        if (UrlResolver.isStoreLink(link) || !link.startsWith("http")) {
            open(link, context);
            return;
        }
        UrlResolver.create(link).setCallback(new UrlResolver.ResolveCallback() {
            @Override
            public void onResolved(@Nullable String resolved) {
                if (resolved != null) {
                    open(resolved, context);
                }
            }
        }).resolve(context);
    }

    private static boolean open(@NonNull String url, @NonNull Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context, and returning
        // false on any exception lets the caller fall back to other links.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Tracer.logIfEnabled("cannot open " + url);
            return false;
        }
    }
}
