/*
 * Provides only a private constructor and a static factory that returns a new instance on each
 * call.
 */
package com.my.target;

import androidx.annotation.NonNull;

public final class InstreamAudioAdSectionParser {

    private InstreamAudioAdSectionParser() {
    }

    @NonNull
    public static InstreamAudioAdSectionParser create() {
        return new InstreamAudioAdSectionParser();
    }
}
