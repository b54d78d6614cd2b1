package me.grishka.appkit.utils;

import com.vk.core.util.Screen;

/**
 * View helpers of the app kit: dp conversion.
 */
public final class V {

    private V() {
    }

    /**
     * Rounding is whatever Screen.dp does.
     */
    public static int dp(float dp) {
        return Screen.dp(dp);
    }
}
