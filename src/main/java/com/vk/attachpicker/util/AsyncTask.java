/*
 * Runs doInBackground on the io scheduler and passes the result to onPostExecute on the main
 * thread. onPreExecute runs first, synchronously, on the calling thread. The result is wrapped in
 * a Holder because RxJava 2 singles cannot emit null. A thrown error becomes a null result.
 */
package com.vk.attachpicker.util;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs {@link #doInBackground} on the io scheduler and delivers its result on the main thread,
 * unless the task was cancelled first.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    /**
     * Volatile because cancel may be called from any thread while the main-thread callback reads
     * the flag.
     */
    private volatile boolean cancelled;

    protected abstract Result doInBackground(Params... params) throws Throwable;

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        onPreExecute();
        Single.fromCallable(() -> run(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(holder -> {
                    // Cancelling does not stop doInBackground; it only skips delivery if it
                    // happens before the result arrives.
                    if (!cancelled) {
                        onPostExecute(holder.result);
                    }
                });
        return this;
    }

    private Holder<Result> run(Params[] params) {
        try {
            return new Holder<>(doInBackground(params));
        } catch (Throwable error) {
            // Any error thrown by doInBackground reaches onPostExecute as null, so subclasses
            // cannot tell it apart from a real null result.
            return new Holder<>(null);
        }
    }

    public final void cancel() {
        cancelled = true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    private static final class Holder<Result> {
        final Result result;

        Holder(Result result) {
            this.result = result;
        }
    }
}
