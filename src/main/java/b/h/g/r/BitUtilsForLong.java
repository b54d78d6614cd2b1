/*
 * Reads, clears and writes runs of bits inside a long, where a run is given by an inclusive pair
 * of indices between 0 and 63. Every public range operation first calls checkBitRange and builds a
 * mask with rangeMask. It then either shifts the masked bits down or replaces them.
 */
package b.h.g.r;

public final class BitUtilsForLong {
    public static final BitUtilsForLong INSTANCE = new BitUtilsForLong();

    /**
     * Rejects a range unless 0 ≤ sinceBitIndex ≤ tillBitIndex ≤ 63; a single-bit range with equal
     * indices passes.
     */
    private final void checkBitRange(int sinceBitIndex, int tillBitIndex) {
        if (sinceBitIndex < 0) {
            StringBuilder builder = new StringBuilder();
            throw new IllegalArgumentException(builder.append("Illegal sinceBitIndex value: ").append(sinceBitIndex).toString());
        } else if (tillBitIndex > 63) {
            StringBuilder builder = new StringBuilder();
            throw new IllegalArgumentException(builder.append("Illegal tillBitIndex value: ").append(tillBitIndex).toString());
        } else if (sinceBitIndex > tillBitIndex) {
            StringBuilder builder = new StringBuilder();
            throw new IllegalArgumentException(builder.append("Illegal sinceBitIndex/tillBitIndex values: ").append(sinceBitIndex).append('/').append(tillBitIndex).toString());
        }
    }

    public final int bitLength(long number) {
        // Counts the bits up to the highest set one: 0 gives 0, 5 gives 3, and any negative number
        // gives 64.
        return 64 - Long.numberOfLeadingZeros(number);
    }

    public final long rangeMask(int sinceBitIndex, int tillBitIndex) {
        this.checkBitRange(sinceBitIndex, tillBitIndex);
        long mask = 0L;

        // Both ends are inclusive: indices 2 to 4 set bits 2, 3 and 4, which gives 28.
        for(int i = sinceBitIndex; i <= tillBitIndex; ++i) {
            mask |= 1L << i;
        }

        return mask;
    }

    public final long extractBits(long number, int sinceBitIndex, int tillBitIndex) {
        this.checkBitRange(sinceBitIndex, tillBitIndex);
        return (number & this.rangeMask(sinceBitIndex, tillBitIndex)) >> sinceBitIndex;
    }

    public final long setBits(long receiver, int sinceBitIndex, int tillBitIndex, long valueToSet) {
        this.checkBitRange(sinceBitIndex, tillBitIndex);
        int bitsToSetInValue = this.bitLength(valueToSet);
        int bitsToSetInRange = tillBitIndex - sinceBitIndex + 1;
        // A negative valueToSet has a bit length of 64, so it fits only the full 0 to 63 range.
        if (bitsToSetInValue > bitsToSetInRange) {
            StringBuilder builder = new StringBuilder();
            throw new IllegalArgumentException(builder.append("valueToSet overflows available bits. bitsToSetInValue: ").append(bitsToSetInValue).append(". bitsToSetInRange: ").append(bitsToSetInRange).toString());
        } else {
            // Example: receiver 0xFF, range 4 to 7 and value 5. Clearing gives 0x0F, 5 << 4 is
            // 0x50, and the result is 0x5F.
            return this.clearBits(receiver, sinceBitIndex, tillBitIndex) | valueToSet << sinceBitIndex;
        }
    }

    public final long clearBits(long receiver, int sinceBitIndex, int tillBitIndex) {
        this.checkBitRange(sinceBitIndex, tillBitIndex);
        return receiver & ~this.rangeMask(sinceBitIndex, tillBitIndex);
    }

    private BitUtilsForLong() {
    }
}
