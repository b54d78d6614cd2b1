/*
 * Maps animation progress to a value that oscillates under a shrinking envelope, returning 0 at t
 * = 0 and 1 at t = 1.
 */
package b.h.g.o;

import android.view.animation.Interpolator;

public final class BetterBounceInterpolator implements Interpolator {

    private final int mBounces;
    private final double mAmplitude;

    public BetterBounceInterpolator(int bounces, double amplitude) {
        this.mBounces = bounces;
        // Offset by 0.5, so an amplitude of 0 makes the envelope in bounce equal to 1 - t.
        this.mAmplitude = amplitude + 0.5;
    }

    @Override
    public float getInterpolation(float t) {

        final double impulse = bounce(t);
        final double cosine = Math.cos(10 * t * this.mBounces / Math.PI);

        return (float) (1f - Math.abs(cosine) * impulse);
    }

    private double bounce(float t) {
        return 1 - (t * t + 2 * t * (1 - t) * mAmplitude);
    }
}
