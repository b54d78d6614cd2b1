package b.h.g.o;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * Interpolator to be used in animation that accept cubic bezier curves to interpolate value.
 */
public class CubicBezierInterpolator implements Interpolator {

    // Control points of the bezier curve.
    protected PointF startPoint;
    protected PointF endPoint;

    // Coefficients in Bezier equations.
    protected PointF cubicCoeff = new PointF();
    protected PointF quadraticCoeff = new PointF();
    protected PointF linearCoeff = new PointF();


    /**
     * Create a custom cubic bezier interpolator.
     * @param startX first coordinate on the x-axis of the bezier curve, must be between 0 and 1.
     * @param startY first coordinate on the y-axis of the bezier curve.
     * @param endX second coordinate on the x-axis of the bezier curve, must be between 0 and 1.
     * @param endY second coordinate on the y-axis of the bezier curve.
     */
    public CubicBezierInterpolator(double startX, double startY, double endX, double endY) {
        this((float) startX, (float) startY, (float) endX, (float) endY);
    }

    /**
     * Create a custom cubic bezier interpolator.
     * @param startX first coordinate on the x-axis of the bezier curve, must be between 0 and 1.
     * @param startY first coordinate on the y-axis of the bezier curve.
     * @param endX second coordinate on the x-axis of the bezier curve, must be between 0 and 1.
     * @param endY second coordinate on the y-axis of the bezier curve.
     */
    public CubicBezierInterpolator(float startX, float startY, float endX, float endY) {
        this(new PointF(startX, startY), new PointF(endX, endY));
    }

    /**
     * Create a custom cubic bezier interpolator.
     * @param startPoint first control point of the bezier curve, its x value must be between 0 and 1.
     * @param endPoint second control point of the bezier curve, its x value must be between 0 and 1.
     * @throws IllegalArgumentException if x values of start or end control point is outside of range [0, 1]
     */
    public CubicBezierInterpolator(PointF startPoint, PointF endPoint) throws IllegalArgumentException {
        // Input value check.
        if (startPoint.x < 0 || startPoint.x > 1) {
            // The x control values must stay in [0, 1] so x(t) is monotonic and the Newton solve
            // below has one root.
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }

        if (endPoint.x < 0 || endPoint.x > 1) {
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        }

        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    /**
     * Coefficients are recomputed on every call because the control points are protected fields a
     * subclass may change.
     */
    private float sampleCurveX(final float t) {
        // `ax t^3 + bx t^2 + cx t' expanded using Horner's rule.
        linearCoeff.x = 3 * startPoint.x;
        quadraticCoeff.x = 3 * (endPoint.x - startPoint.x) - linearCoeff.x;
        cubicCoeff.x = 1 - linearCoeff.x - quadraticCoeff.x;
        return t * (linearCoeff.x + t * (quadraticCoeff.x + t * cubicCoeff.x));
    }

    private float sampleCurveDerivativeX(final float t) {
        // Uses the coefficients set by the last sampleCurveX call, so sampleCurveX must run first.
        return linearCoeff.x + t * (2 * quadraticCoeff.x + 3 * cubicCoeff.x * t);
    }

    @SuppressWarnings("WeakerAccess")
    protected float sampleCurveY(final float t) {
        linearCoeff.y = 3 * startPoint.y;
        quadraticCoeff.y = 3 * (endPoint.y - startPoint.y) - linearCoeff.y;
        cubicCoeff.y = 1 - linearCoeff.y - quadraticCoeff.y;
        return t * (linearCoeff.y + t * (quadraticCoeff.y + t * cubicCoeff.y));
    }

    // Given an x value, find a parametric value it came from.
    @SuppressWarnings("WeakerAccess")
    protected float solveCurveX(final float x) {
        final double epsilon = 0.001;

        float t2;
        float x2;
        float d2;

        // A few iterations of Newton's method.
        t2 = x;
        // Up to 13 Newton steps; when none lands within epsilon the last estimate is returned
        // unchecked.
        for(int i = 1; i < 14; i++) {
            x2 = sampleCurveX(t2) - x;
            if (Math.abs (x2) < epsilon) {
                return t2;
            }

            d2 = sampleCurveDerivativeX (t2);
            // A derivative of 0 here, as at an endpoint with a control x of 0, gives an infinite
            // or NaN step.
            t2 -= x2/d2;
        }

        return t2;
    }

    @Override
    public float getInterpolation(float time) {
        // Maps time to the curve parameter via x, then reads the eased value from y.
        return sampleCurveY(solveCurveX(time));
    }
}
