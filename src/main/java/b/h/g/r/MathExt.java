/*
 * Small numeric helpers that round a float to a number of decimals and pick the largest of four or
 * five ints.
 */
package b.h.g.r;

public final class MathExt {


    public static final float roundToDecimals(float receiver, int decimals) {
        float multiplier = (float) Math.pow(10, Math.max(decimals, 0));
        // Math.rint rounds halves to the even neighbour, so 2.5 with 0 decimals gives 2.
        return (float) Math.rint(receiver * multiplier) / multiplier;
    }

    public static final int max4(int a, int b, int c, int d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    public static final int max5(int a, int b, int c, int d, int e) {
        return Math.max(a, max4(b, c, d, e));
    }

}
