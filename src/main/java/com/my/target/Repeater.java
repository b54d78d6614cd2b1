/*
 * Runs registered Runnables on the main thread every interval milliseconds, for as long as at
 * least one is registered. register starts the tick only when the first runnable arrives; each
 * tick runs a snapshot of the registered runnables and posts the next tick if any remain;
 * unregister cancels the pending tick once none are left. Runnables are held as weak keys, so one
 * with no other strong reference can drop out without being unregistered. defaultRepeater is a
 * shared instance ticking every 1000 ms.
 */
package com.my.target;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.WeakHashMap;

public class Repeater {

    @NonNull
    public static final Repeater defaultRepeater = create(1000);
    @NonNull
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final int interval;

    @NonNull
    private final WeakHashMap<Runnable, Boolean> runnables = new WeakHashMap<>();
    @NonNull
    private final Runnable runTask = new Runnable() {
        @Override
        public void run() {
            runPending();
        }
    };

    private Repeater(int interval) {
        this.interval = interval;
    }

    @NonNull
    public static Repeater create(int interval) {
        return new Repeater(interval);
    }

    private void runPending() {
        synchronized (this) {
            // The snapshot lets a runnable register or unregister while it runs: the lock is
            // reentrant on this thread, and the loop walks the copy, not the live key set.
            HashSet<Runnable> objectsCopy = new HashSet<>(runnables.keySet());
            for (Runnable runnable : objectsCopy) {
                runnable.run();
            }
            // The next tick is posted only while something is still registered, so an empty
            // repeater stops posting.
            if (runnables.keySet().size() > 0) {
                scheduleNext();
            }
        }
    }

    private void scheduleNext() {
        // Removing first leaves at most one pending tick, even when scheduleNext is reached from
        // both register and runPending.
        mainHandler.removeCallbacks(runTask);
        mainHandler.postDelayed(runTask, interval);
    }

    @AnyThread
    public void register(@NonNull Runnable runnable) {
        synchronized (this) {
            int oldSize = runnables.size();
            Object oldValue = runnables.put(runnable, true);
            // A null previous value means the runnable is new. The timer starts only when the map
            // goes from empty to one entry, because otherwise a tick is already pending.
            if (oldValue == null) {
                if (oldSize == 0) {
                    scheduleNext();
                }
            }
        }
    }

    @AnyThread
    public void unregister(@NonNull Runnable runnable) {
        synchronized (this) {
            runnables.remove(runnable);
            // With nothing left to run, the pending tick is cancelled rather than left to fire
            // once and find the map empty.
            if (runnables.size() == 0) {
                mainHandler.removeCallbacks(runTask);
            }
        }
    }
}
