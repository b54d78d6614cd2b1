package com.my.target;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers for general Android UI needs.
 */
public class UiUtils {

    @NonNull
    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    @NonNull
    private final Context context;

    /**
     * Generate a value suitable for use in setId(int).
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return A generated ID value. Return the same value published in Android API17
     */
    public static int generateViewId() {
        // Below API 17 the platform has no generator, so IDs come from a shared counter advanced
        // by compare-and-set.
        if (Build.VERSION.SDK_INT < 17) {
            for (;;) {
                final int result = nextViewId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                // The counter stays within 1..0x00FFFFFF; after 0x00FFFFFF it wraps to 1, so 0 is
                // never returned.
                if (newValue > 0x00FFFFFF) {
                    newValue = 1; // Roll over to 1, not 0.
                }
                // If another thread moved the counter first, the loop re-reads it and retries, so
                // each caller gets its own value.
                if (nextViewId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /**
     * Converts "density independent pixels" (dp) into device specific pixels (px).
     *
     * The conversion ratio used by Android depends on the screen density of the
     * device, on which the activity is launched.
     *
     * @param dp       "density independent pixels" to convert. This should be the same value,
     *                 as used for properties with "dp" postfix in xml layout files.
     * @param context  {@link Context}, needed for fetching current metrics of the device.
     *
     * @return Device specific px equivalent of the dp passed in.
     *
     * @see <a href="https://developer.android.com/guide/topics/resources/more-resources.html#Dimension">
     *     Dimension</a>
     * @see Context#getResources()
     */
    public static int dpToPx(int dp, @NonNull final Context context) {
        // The float result is truncated, not rounded: 1 dp at density 1.5 gives 1.5, returned as
        // 1.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        );
    }

    /**
     * @return One of {@link ActivityInfo} values, representing current orientation of the
     * {@link Activity}:
     * <ul>
     * <li> {@link ActivityInfo#SCREEN_ORIENTATION_PORTRAIT} or
     * {@link ActivityInfo#SCREEN_ORIENTATION_REVERSE_PORTRAIT} for portrait orientations </li>
     * <li> {@link ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE} or
     * {@link ActivityInfo#SCREEN_ORIENTATION_REVERSE_LANDSCAPE} for landscape orientations </li>
     * </ul>
     *
     * @param activity  {@link Activity} instance, used to extract base-starting orientation
     *                  as well as rotation settings of the device
     */
    public static int getScreenOrientation(@NonNull final Activity activity) {
        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        final int baseOrientation = activity.getResources().getConfiguration().orientation;
        int orientation;

        // Rotation is read against the current configuration; in portrait, 90 or 180 degrees of
        // rotation count as reverse portrait.
        if (Configuration.ORIENTATION_PORTRAIT == baseOrientation) {
            orientation = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (Configuration.ORIENTATION_LANDSCAPE == baseOrientation) {
            // In landscape, 180 or 270 degrees of rotation count as reverse landscape, and 0 or 90
            // as normal landscape.
            orientation = (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270)
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            Tracer.logSilently("Unknown screen orientation. Defaulting to portrait.");
            // Any other configuration value yields reverse portrait, not plain portrait.
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }

        return orientation;
    }

    /**
     * Create an {@link UiUtils} object from the supplied {@link Context}.
     *
     * @param context The {@link Context} to be used by the returned object.
     *
     * @return An {@link UiUtils} object.
     */
    @NonNull
    public static UiUtils from(@NonNull final Context context) {
        return new UiUtils(context);
    }

    /**
     * Apply background ripple drawable to a view.
     *
     * @param view         View to set background drawable to.
     * @param defaultColor Color to use in default (non-pressed) state.
     *                     ie. Color.WHITE or Color.TRANSPARENT
     * @param pressedColor Color to use in pressed state.
     *                     ie. 0x19000000 for dark fade
     */
    public static void setRippleBackground(@NonNull final View view, final int defaultColor, final int pressedColor) {

        final Drawable defaultDrawable = new ColorDrawable(defaultColor);
        final Drawable pressedDrawable = new ColorDrawable(pressedColor);

        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // The wildcard matches every state, so it must be added after the pressed entry; if it
        // came first, the pressed entry would never match.
        bg.addState(StateSet.WILD_CARD, defaultDrawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int[][] states = {
                    {android.R.attr.state_pressed},
                    StateSet.WILD_CARD
            };
            // Ripple colors follow the same order as the states: pressed first, wildcard second.
            // Both are darkened to 70% of their HSV value.
            final int[] colors = {
                    darkenColor(pressedColor),
                    darkenColor(defaultColor)
            };
            // The state list is the ripple's content, so on API 21+ the pressed color still shows
            // under the ripple. The mask is null, so the ripple is not clipped to a mask shape.
            view.setBackground(new RippleDrawable(new ColorStateList(states, colors), bg, null));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Below API 21 only the state list is applied, with no ripple.
                view.setBackground(bg);
            } else {
                view.setBackgroundDrawable(bg);
            }
        }
    }

    /**
     * Apply background ripple drawable to a view using rounded drawable state.
     *
     * @param view         View to set background drawable to.
     * @param defaultColor Color to use in default (non-pressed) state.
     *                     ie. Color.WHITE or Color.TRANSPARENT
     * @param pressedColor Color to use in pressed state.
     *                     ie. 0x19000000 for dark fade
     * @param cornerRadius Corner radius in pixels. 0 for completely non-rounded corners.
     */
    public static void setRoundedRippleBackground(@NonNull View view, int defaultColor, int pressedColor,
                                                  final int cornerRadius) {
        // A stroke color of 0 skips the stroke, so this draws rounded corners with no border.
        setStrokedRoundedBackground(view, defaultColor, pressedColor, 0, 0, cornerRadius);
    }

    /**
     * Apply background ripple drawable with custom stroke to a view using rounded drawable state.
     *
     * @param view         View to set background drawable to.
     * @param defaultColor Color to use in default (non-pressed) state.
     *                     ie. Color.WHITE or Color.TRANSPARENT
     * @param pressedColor Color to use in pressed state.
     *                     ie. 0x19000000 for dark fade
     * @param strokeColor  Stroke color for both states. 0 for no stroke.
     * @param strokeWidth  Stroke width in pixels.
     * @param cornerRadius Corner radius in pixels. 0 for completely non-rounded corners.
     */
    public static void setStrokedRoundedBackground(@NonNull View view, int defaultColor,
                                                   int pressedColor, int strokeColor, int strokeWidth,
                                                   final int cornerRadius) {
        // Creates the shape of the button
        GradientDrawable defaultDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{defaultColor, defaultColor});
        defaultDrawable.setCornerRadius(cornerRadius);

        GradientDrawable pressedDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{pressedColor, pressedColor});
        pressedDrawable.setCornerRadius(cornerRadius);

        // A stroke color of exactly 0 means no stroke, so a fully transparent black stroke cannot
        // be requested.
        if (strokeColor != 0) {
            defaultDrawable.setStroke(strokeWidth, strokeColor);
            pressedDrawable.setStroke(strokeWidth, strokeColor);
        }

        final StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // The wildcard entry must follow the pressed entry here as well, or pressed styling is
        // never shown.
        bg.addState(StateSet.WILD_CARD, defaultDrawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int[][] states = {
                    {android.R.attr.state_pressed},
                    StateSet.WILD_CARD
            };
            final int[] colors = {
                    darkenColor(pressedColor),
                    darkenColor(defaultColor)
            };
            view.setBackground(new RippleDrawable(new ColorStateList(states, colors), bg, null));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(bg);
            } else {
                view.setBackgroundDrawable(bg);
            }
        }
    }

    /**
     * Associate instance of view's resource id with it's accessibility node.
     * May be required for tests and assistive technologies to find the view.
     * <p>
     * For API levels 18 and above this is done with
     * {@link View#setAccessibilityDelegate(View.AccessibilityDelegate)}
     *
     * @param view               {@link View} instance
     * @param viewIdResourceName view's resource id name
     */
    @SuppressWarnings("WeakerAccess")
    public static void setViewIdResourceName(@NonNull final View view, @NonNull final String viewIdResourceName) {
        // Below API 18 nothing is done, because AccessibilityNodeInfo.setViewIdResourceName exists
        // only from API 18.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            view.setAccessibilityDelegate(new AccessibilityIdDelegate(viewIdResourceName));
        }
    }

    /**
     * Determines, if the view hierarchy above the start view has hardware acceleration
     * turned on or off
     *
     * @param activity  {@link Activity} instance
     * @param startView the view to start checking any acceleration settings from; implies, that
     *                  the value might be different, starting the check with other views
     *
     * @return true, if hardware acceleration is set for {@link Window} and is not disabled at
     * any level in the hierarchy above
     */
    public static boolean isWindowHardwareAccelerated(@NonNull Activity activity, @NonNull View startView) {
        int flags;
        View decorView;
        if (startView.isHardwareAccelerated()) {
            // start view can have dynamically-disabled hardware acceleration
            if ((startView.getLayerType() & View.LAYER_TYPE_SOFTWARE) != 0) {
                return false;
            }

            // The walk climbs while parents are Views and ends at the first non-View parent; any
            // parent with no acceleration or with a software layer returns false.
            for (ViewParent viewParent = startView.getParent(); viewParent instanceof View; ) {
                decorView = (View) viewParent;
                if (decorView.isHardwareAccelerated()
                        && (decorView.getLayerType() & View.LAYER_TYPE_SOFTWARE) == 0) {
                    // checking if other parent views don't have any hw restrictions
                    viewParent = decorView.getParent();
                } else {
                    return false;
                }
            }

            Window window = activity.getWindow();
            // After the hierarchy passes, the window must carry FLAG_HARDWARE_ACCELERATED; a
            // missing window counts as not accelerated.
            return window != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0;
        }

        return false;
    }

    private UiUtils(@NonNull final Context context) {
        this.context = context;
    }

    /**
     * Convert a dp value to pixels.
     *
     * @param dp Value in dp to convert to pixels.
     *
     * @return converted value.
     */
    public int toPixels(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Convert pixels value to dps.
     *
     * @param px Value in pixels to convert to dps.
     *
     * @return converted value.
     */
    public int toDp(int px) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        // This divides by xdpi/160 rather than the display density factor, so the result follows
        // physical horizontal dpi. For example, 320 px at xdpi 320 gives 160 dp.
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    // Darkens provided color

    public static int darkenColor(final int color) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scaling HSV value by 0.7 keeps hue and saturation. Alpha is not kept: HSVToColor returns
        // an opaque color, so a translucent input such as 0x19000000 comes back fully opaque.
        hsv[2] *= 0.7f; // value component
        return Color.HSVToColor(hsv);
    }

    private static class AccessibilityIdDelegate extends View.AccessibilityDelegate {

        @NonNull
        private final String viewIdResourceName;

        AccessibilityIdDelegate(@NonNull final String viewIdResourceName) {
            this.viewIdResourceName = viewIdResourceName;
        }

        @Override
        @TargetApi(18)
        public void onInitializeAccessibilityNodeInfo(final View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            // The base class fills in the node first; only the resource name is then overwritten.
            info.setViewIdResourceName(viewIdResourceName);
        }
    }

}
