/*
 * Persists undelivered event requests in the app's private "vigo" preferences as a string set.
 * Each entry is the wall-clock timestamp and the request URI joined by a space. keep adds one
 * entry. takeAll parses every entry, drops the old ones and clears the set, so each stored event
 * is handed out once. Both methods are synchronized, so a keep cannot slip between the read and
 * the clear.
 */
package com.velvinex.metrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps events that could not be sent, for a day at most.
 */
public class Storage {
    private static final long MAX_AGE_MS = 24 * 3600 * 1000L;
    private static final String KEY = "failed_events";
    private final SharedPreferences preferences;

    public Storage(Context context) {
        preferences = context.getSharedPreferences("vigo", Context.MODE_PRIVATE);
    }

    synchronized void keep(DefferedEvent event) {
        // Builds a new set from the stored one before adding. An entry with the same timestamp and
        // URI collapses into the existing one.
        Set<String> events = new HashSet<>(preferences.getStringSet(KEY, new HashSet<String>()));
        events.add(event.timestamp + " " + event.uri);
        preferences.edit().putStringSet(KEY, events).apply();
    }

    synchronized List<DefferedEvent> takeAll() {
        List<DefferedEvent> events = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (String line : preferences.getStringSet(KEY, new HashSet<String>())) {
            int space = line.indexOf(' ');
            DefferedEvent event = new DefferedEvent();
            event.timestamp = Long.parseLong(line.substring(0, space));
            event.uri = Uri.parse(line.substring(space + 1));
            // An event kept 23 hours ago (82,800,000 ms) is returned; one kept 24 hours ago
            // (86,400,000 ms) is dropped.
            if (now - event.timestamp < MAX_AGE_MS) {
                events.add(event);
            }
        }
        preferences.edit().remove(KEY).apply();
        return events;
    }
}
