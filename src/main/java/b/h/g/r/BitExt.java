/*
 * Kotlin-style wrappers over BitUtilsForLong that take a bit range as a Pair of first and last
 * index, both inclusive, and pass its two parts on unchanged; all validation and errors come from
 * that singleton.
 */
package b.h.g.r;

import kotlin.Pair;

public final class BitExt {
    public static final long extractBits(long receiver, Pair<Integer, Integer> bitRange) {
        return BitUtilsForLong.INSTANCE.extractBits(receiver, ((Number)bitRange.getFirst()).intValue(), ((Number)bitRange.getSecond()).intValue());
    }

    public static final int bitLength(long receiver) {
        return BitUtilsForLong.INSTANCE.bitLength(receiver);
    }

    public static final long setBits(long receiver, Pair<Integer, Integer> bitRange, long valueToSet) {
        return BitUtilsForLong.INSTANCE.setBits(receiver, ((Number)bitRange.getFirst()).intValue(), ((Number)bitRange.getSecond()).intValue(), valueToSet);
    }
}
