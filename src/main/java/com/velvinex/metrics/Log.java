package com.velvinex.metrics;

import java.util.Locale;

/**
 * The SDK's log: debug and verbose lines only when the SDK was started in debug mode.
 */
public final class Log {
    /**
     * Set by each Vigo constructor. Errors are logged whatever its value.
     */
    static boolean debugEnabled;

    private Log() {
    }

    public static void debug(String tag, String message, Object... args) {
        if (debugEnabled) {
            // With no args the message is logged as is, so a '%' in it needs no escaping.
            android.util.Log.d(tag, args.length == 0 ? String.valueOf(message) : String.format(Locale.US, message, args));
        }
    }

    public static void verbose(String tag, String message) {
        if (debugEnabled) {
            android.util.Log.v(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable error) {
        android.util.Log.e(tag, message, error);
    }
}
