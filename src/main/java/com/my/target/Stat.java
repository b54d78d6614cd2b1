/*
 * An immutable name and value pair created through create; Stat does not override equals, so the
 * sets in StatHolder keep each Stat instance separately.
 */
package com.my.target;

import androidx.annotation.NonNull;

public class Stat {
    @NonNull
    private final String value;
    @NonNull
    private final String name;
    protected Stat(@NonNull String name, @NonNull String value) {
        this.name = name;
        this.value = value;
    }

    @NonNull
    public static Stat create(@NonNull String name, @NonNull String value) {
        return new Stat(name, value);
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
