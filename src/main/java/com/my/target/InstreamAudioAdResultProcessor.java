/*
 * Post-processes a loaded instream audio ad section by preparing each of its media sections.
 */
package com.my.target;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.p1.c.b.InstreamAudioAdSection;

public final class InstreamAudioAdResultProcessor extends AdResultProcessor {
    private InstreamAudioAdResultProcessor() {
    }

    @NonNull
    public static InstreamAudioAdResultProcessor create() {
        return new InstreamAudioAdResultProcessor();
    }

    @Nullable
    @Override
    public final AdSection processSection(@NonNull AdSection section, @NonNull AdConfig config, @NonNull Context context) {
        InstreamAudioAdSection audioAdSection = (InstreamAudioAdSection) section;
        // Prepares every media section in place and returns the same object; an empty list leaves
        // the section unchanged.
        for (MediaSection mediaSection : audioAdSection.getSections()) {
            mediaSection.prepare();
        }
        return audioAdSection;
    }
}
