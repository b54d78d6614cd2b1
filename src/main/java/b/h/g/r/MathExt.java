package b.h.g.r;

public final class MathExt {


    public static final float roundToDecimals(float receiver, int decimals) {
        float multiplier = 0.0F;
        if (decimals > 0) {
            // Multiplier is decimals * 10, not 10 to the power of decimals, so only decimals = 1
            // rounds to one place; 2 scales by 20.
            multiplier = (float)decimals * 10.0F;
            float val = receiver * 10 * decimals;
            return (float)Math.rint(val) / multiplier;
        } else  {
            // Zero or negative decimals always give 0 rather than the rounded integer.
            return (float)0;
        }
    }

    public static final int max4(int a, int b, int c, int d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    public static final int max5(int a, int b, int c, int d, int e) {
        return Math.max(a, max4(b, c, d, e));
    }

}
