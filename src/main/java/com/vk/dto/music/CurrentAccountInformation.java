/*
 * Holds whether the current account has a music subscription, a value object compared, hashed and
 * printed by that one flag.
 */
package com.vk.dto.music;

public final class CurrentAccountInformation {
    private final boolean hasMusicSubscription;

    public CurrentAccountInformation(boolean hasMusicSubscription) {
        this.hasMusicSubscription = hasMusicSubscription;
    }

    public final boolean getHasMusicSubscription() {
        return hasMusicSubscription;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CurrentAccountInformation) {
                return this.hasMusicSubscription == ((CurrentAccountInformation) other).hasMusicSubscription;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int hashCode() {
        boolean hasMusicSubscription = this.hasMusicSubscription;
        int i;
        if (!hasMusicSubscription) {
            i = 0;
        } else {
            i = 1;
        }
        // Yields 1 for true and 0 for false, so equal objects always share a hash.
        return i != 0 ? i : 0;
    }

    public String toString() {
        return "CurrentAccountInformation(hasMusicSubscription=" + this.hasMusicSubscription + ")";
    }
}
