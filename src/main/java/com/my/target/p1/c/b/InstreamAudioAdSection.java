/*
 * Keeps the named media sections of an instream audio reply in insertion order. getSection finds a
 * section by exact name or appends a new empty one, and getBannersCount totals the banners across
 * all of them.
 */
package com.my.target.p1.c.b;

import androidx.annotation.NonNull;

import com.my.target.AdSection;
import com.my.target.MediaSection;

import java.util.ArrayList;
import java.util.List;

/**
 * The instream audio part of a reply: its breaks by name.
 */
public final class InstreamAudioAdSection extends AdSection {
    @NonNull
    private final List<MediaSection> sections = new ArrayList<>();

    private InstreamAudioAdSection() {
    }

    @NonNull
    public static InstreamAudioAdSection create() {
        return new InstreamAudioAdSection();
    }

    @NonNull
    public List<MediaSection> getSections() {
        // Returns the live list, so changes made by callers affect both the lookup and the count.
        return sections;
    }

    /** The break of that name, added when missing. */
    @NonNull
    public MediaSection getSection(@NonNull String name) {
        // A linear search by exact, case-sensitive name; the first match wins.
        for (MediaSection section : sections) {
            if (section.getName().equals(name)) {
                return section;
            }
        }
        MediaSection section = MediaSection.create(name);
        sections.add(section);
        return section;
    }

    @Override
    public int getBannersCount() {
        // Zero when there are no sections; for example, sections holding 2 and 3 banners give 5.
        int count = 0;
        for (MediaSection section : sections) {
            count += section.getBanners().size();
        }
        return count;
    }
}
