/*
 * One ad request address plus the addresses its reply pointed to. Together they form a tree that
 * AdFactory walks depth first, requesting each node before its chained ones.
 */
package com.my.target;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * One address to request ads from, with the further addresses its reply chains on.
 */
public final class AdService {
    @NonNull
    private final String url;
    @NonNull
    private final List<AdService> additionalServices = new ArrayList<>();

    private AdService(@NonNull String url) {
        this.url = url;
    }

    @NonNull
    public static AdService newService(@NonNull String url) {
        return new AdService(url);
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public void addAdditionalService(@NonNull AdService service) {
        additionalServices.add(service);
    }

    @NonNull
    public List<AdService> getAdditionalServices() {
        // A copy is returned, so callers cannot change this service's list, and a list being
        // iterated is unaffected by later additions.
        return new ArrayList<>(additionalServices);
    }
}
