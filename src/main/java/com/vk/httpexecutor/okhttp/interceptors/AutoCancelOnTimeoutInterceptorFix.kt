package com.vk.httpexecutor.okhttp.interceptors

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import com.vk.httpexecutor.okhttp.OkHttpListeners
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Cancel http-call when its timeout (plus a margin) is reached before its response arrives.
 * */
class AutoCancelOnTimeoutInterceptorFix(listeners: OkHttpListeners) : Interceptor {

    private val cancelThread: HandlerThread by lazy { HandlerThread("auto-cancel-on-timeout") }
    private val handler: Handler by lazy {
        // The thread starts only on first use, when the first handler access happens.
        cancelThread.start()
        Handler(cancelThread.looper)
    }

    init {
        listeners.addListener(CallEndListener())
    }

    // drops the pending cancel once the call reports back to the listener
    private inner class CallEndListener : EventListener() {
        override fun callEnd(call: Call) {
            // Without this removal a finished call would still be cancelled later, at no effect
            // but holding the call until then.
            removeCallbacks(call)
        }
    }

    private fun removeCallbacks(call: Call) {
        handler.removeCallbacksAndMessages(call)
    }

    private fun scheduleCancel(call: Call, timeout: Long) {
        // The call is the message token, so removeCallbacksAndMessages(call) can drop this cancel
        // without touching other calls' timers; uptime ignores deep sleep.
        handler.postAtTime(CancelCallRunnable(call), call, SystemClock.uptimeMillis() + timeout)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val call = chain.call()
        // Example: a read timeout of 10000 gives a cancel 10500ms after scheduling.
        val timeout = chain.readTimeoutMillis() + 500L // add 500ms margin
        scheduleCancel(call, timeout)
        return chain.proceed(chain.request()).also { removeCallbacks(call) }
    }

}
