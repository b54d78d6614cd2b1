package com.vk.core.util;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Holds the application context for the app's singletons; set once by the Application class.
 */
public final class AppContextHolder {

    /**
     * Null until assigned at startup; reading it earlier gives null.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    private AppContextHolder() {
    }
}
