package com.my.target;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's network and decoding work off the main thread and hands results back to it.
 */
public final class AsyncCommand {
    /**
     * A cached pool reuses idle threads and starts new ones when all are busy, so background tasks
     * never queue behind each other.
     */
    @NonNull
    static Executor executor = Executors.newCachedThreadPool();
    @NonNull
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AsyncCommand() {
    }

    public static void runInBackground(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * This posts even when already on the main thread, so the runnable always runs later and never
     * inline.
     */
    public static void runOnMainThread(@NonNull Runnable runnable) {
        mainHandler.post(runnable);
    }
}
