/*
 * Loads an instream audio ad section, either through the base factory's own request path or
 * straight from supplied services, and reports failure if loading outlasts a timeout. load arms
 * the timeout before it delegates to the base load. createSection then picks its path by whether
 * the service list is null. The nested strategy supplies the parser and the result processor.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.p1.c.b.InstreamAudioAdSection;

import java.util.ArrayList;
import java.util.List;

public final class InstreamAudioAdFactory extends AdFactory {
    @Nullable
    private final List<AdService> services;
    @NonNull
    private final Repeater timeoutRepeater;
    /**
     * Created lazily on the first load and reused, so every later register and unregister call
     * refers to the same instance.
     */
    @Nullable
    private Runnable timeoutRunnable;

    private InstreamAudioAdFactory(@NonNull AdConfig config, int timeoutSeconds) {
        this(null, config, timeoutSeconds);
    }

    private InstreamAudioAdFactory(@Nullable List<AdService> services, @NonNull AdConfig config, int timeoutSeconds) {
        super(new InstreamAudioAdStrategy(), config);

        this.services = services;
        // The repeater interval is the timeout in seconds times 1000, so 30 becomes 30000.
        timeoutRepeater = Repeater.create(timeoutSeconds * 1000);
    }

    @NonNull
    public static AdFactory<InstreamAudioAdSection> createInstreamAudioAd(@NonNull AdConfig config, int timeoutSeconds) {
        return new InstreamAudioAdFactory(config, timeoutSeconds);
    }

    @NonNull
    public static AdFactory<InstreamAudioAdSection> createInstreamAudioAd(@NonNull AdService service, @NonNull AdConfig config, int timeoutSeconds) {
        // Wraps the single service in a one-element list, so createSection takes the services path
        // just as it does for the list overload.
        List<AdService> services = new ArrayList<>();
        services.add(service);
        return new InstreamAudioAdFactory(services, config, timeoutSeconds);
    }

    @NonNull
    public static AdFactory<InstreamAudioAdSection> createInstreamAudioAd(@NonNull List<AdService> services, @NonNull AdConfig config, int timeoutSeconds) {
        return new InstreamAudioAdFactory(services, config, timeoutSeconds);
    }

    @NonNull
    @Override
    public final AdFactory<InstreamAudioAdSection> load(@NonNull Context context) {
        if (timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {
                @Override
                public final void run() {
                    // Removes itself from the repeater before reporting, then ends the load with a
                    // null result and a timeout message.
                    timeoutRepeater.unregister(timeoutRunnable);
                    onResult(null, "ad loading timeout");
                }
            };
        }

        // Registered before the base load starts, so the timeout covers the whole request.
        timeoutRepeater.register(timeoutRunnable);

        super.load(context);

        return this;
    }

    @Nullable
    @Override
    protected final AdSection createSection(@NonNull Context context) {
        AdSection section;

        // A null list comes from the config-only creator, and in that case the base class performs
        // the request instead.
        if (services != null) {
            HttpAdRequest request = HttpAdRequest.create();
            // Loads from the given services with a fresh request and no prior section, then passes
            // the result through processResult before returning it.
            section = (InstreamAudioAdSection) loadFromServices(services, null, strategy.createResponseParser(), request, context);
            section = (InstreamAudioAdSection) processResult((InstreamAudioAdSection) section, context);
        } else {
            section = (InstreamAudioAdSection) super.createSection(context);
        }

        return section;
    }

    private static final class InstreamAudioAdStrategy implements AdFactory.Strategy<InstreamAudioAdSection> {
        @Override
        public final boolean isSingleSection() {
            return true;
        }

        @NonNull
        @Override
        public final AdResponseParser<InstreamAudioAdSection> createResponseParser() {
            return InstreamAudioAdResponseParser.create();
        }

        @Nullable
        @Override
        public final AdResultProcessor<InstreamAudioAdSection> createResultProcessor() {
            return InstreamAudioAdResultProcessor.create();
        }

        @NonNull
        @Override
        public final AdServiceBuilder createServiceBuilder() {
            return AdServiceBuilder.create();
        }
    }

    public interface InstreamAudioAdSettings extends AdFactory.Settings {
    }
}
