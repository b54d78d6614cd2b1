/*
 * Creates interstitial ad loads by pairing the given config with a fixed strategy, so all request
 * and loading logic stays in the base factory. The strategy supplies the interstitial response
 * parser, the result processor and a plain service builder.
 */
package com.my.target;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.p1.c.b.InterstitialAdSection;

public final class InterstitialAdFactory extends AdFactory<InterstitialAdSection> {
    private InterstitialAdFactory(@NonNull AdConfig config) {
        super(new InterstitialAdStrategy(), config);
    }

    @NonNull
    public static AdFactory<InterstitialAdSection> createInterstitialAd(@NonNull AdConfig config) {
        return new InterstitialAdFactory(config);
    }

    private static final class InterstitialAdStrategy implements AdFactory.Strategy<InterstitialAdSection> {
        @Override
        public final boolean isSingleSection() {
            // Returning true reports that a load yields one section, which fits the single banner
            // the response parser sets.
            return true;
        }

        @NonNull
        @Override
        public final AdResponseParser<InterstitialAdSection> createResponseParser() {
            return InterstitialAdResponseParser.create();
        }

        @Nullable
        @Override
        public final AdResultProcessor<InterstitialAdSection> createResultProcessor() {
            return InterstitialAdResultProcessor.create();
        }

        @NonNull
        @Override
        public final AdServiceBuilder createServiceBuilder() {
            return AdServiceBuilder.create();
        }
    }

    public interface InterstitialAdSettings extends AdFactory.Settings {
    }
}
