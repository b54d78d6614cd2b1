/*
 * Loads one ad section for a config. load moves to a background thread and builds the request
 * address through the strategy. It then requests that address and, in turn, any addresses the
 * replies chain on, parsing each reply into the section. A non-empty result goes to the strategy's
 * processor. The result returns to the main thread, where onResult passes it to the OnLoad
 * callback at most once per factory. The strategy decides whether the first service yielding
 * banners ends the search.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.Collections;
import java.util.List;

/**
 * Loads one section of a format in the background: request, parse, post-process, then report once
 * on the main thread.
 */
public abstract class AdFactory<T extends AdSection> {
    /** What varies by format. */
    public interface Strategy<T extends AdSection> {
        boolean isSingleSection();

        @NonNull
        AdResponseParser<T> createResponseParser();

        @Nullable
        AdResultProcessor<T> createResultProcessor();

        @NonNull
        AdServiceBuilder createServiceBuilder();
    }

    /** Marks the settings of a format. */
    public interface Settings {
    }

    /** Told once: a section, or null and the reason. */
    public interface OnLoad<T extends AdSection> {
        void onResult(@Nullable T section, @Nullable String error);
    }

    @NonNull
    protected final Strategy<T> strategy;
    @NonNull
    protected final AdConfig config;
    @Nullable
    private OnLoad<T> onLoad;
    /**
     * Set by the first onResult; any later result is dropped.
     */
    private boolean reported;

    protected AdFactory(@NonNull Strategy<T> strategy, @NonNull AdConfig config) {
        this.strategy = strategy;
        this.config = config;
    }

    @NonNull
    public AdFactory<T> setOnLoad(@Nullable OnLoad<T> onLoad) {
        this.onLoad = onLoad;
        return this;
    }

    @NonNull
    public AdFactory<T> load(@NonNull Context context) {
        // Only the application context is handed to the background task, so the caller's own
        // context is not held by it.
        final Context appContext = context.getApplicationContext();
        AsyncCommand.runInBackground(new Runnable() {
            @Override
            public void run() {
                final T section = createSection(appContext);
                AsyncCommand.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null section, whether from no server address, no usable reply or a
                        // processor's rejection, is reported with the error "no ad".
                        onResult(section, section == null ? "no ad" : null);
                    }
                });
            }
        });
        return this;
    }

    protected void onResult(@Nullable T section, @Nullable String error) {
        if (reported) {
            return;
        }
        reported = true;
        if (onLoad != null) {
            onLoad.onResult(section, error);
        }
    }

    @WorkerThread
    @Nullable
    protected T createSection(@NonNull Context context) {
        // Null while no ad server address is set, which ends the load with no section.
        AdService service = strategy.createServiceBuilder().build(config, context);
        if (service == null) {
            return null;
        }
        // One request object and one parser serve the whole chain; the section starts as null and
        // is handed from reply to reply so each parse can add to it.
        T section = loadFromServices(Collections.singletonList(service), null, strategy.createResponseParser(), HttpAdRequest.create(), context);
        return processResult(section, context);
    }

    /** Requests each service and the services its reply chains on, until a banner is found for a single-section format. */
    @WorkerThread
    @Nullable
    protected T loadFromServices(@NonNull List<AdService> services, @Nullable T section, @NonNull AdResponseParser<T> parser, @NonNull HttpAdRequest request, @NonNull Context context) {
        for (AdService service : services) {
            String data = request.perform(service.getUrl(), context);
            if (data != null) {
                // A failed request leaves the section as it was, and the chained services are
                // still tried.
                section = parser.parseResponse(data, service, section, config, context);
            }
            List<AdService> additional = service.getAdditionalServices();
            // Chained addresses are asked only while no banners are held: a section with 0 banners
            // after this reply is passed along into the chained requests.
            if (!additional.isEmpty() && (section == null || section.getBannersCount() == 0)) {
                section = loadFromServices(additional, section, parser, request, context);
            }
            // For a single-section format the loop stops at the first service that yields banners;
            // otherwise every service is requested.
            if (strategy.isSingleSection() && section != null && section.getBannersCount() > 0) {
                break;
            }
        }
        return section;
    }

    @WorkerThread
    @Nullable
    protected T processResult(@Nullable T section, @NonNull Context context) {
        // An empty section counts as no ad and never reaches the processor.
        if (section == null || section.getBannersCount() == 0) {
            return null;
        }
        AdResultProcessor<T> processor = strategy.createResultProcessor();
        // Without a processor the section is returned as parsed; a processor may return null to
        // reject it.
        return processor == null ? section : processor.processSection(section, config, context);
    }
}
