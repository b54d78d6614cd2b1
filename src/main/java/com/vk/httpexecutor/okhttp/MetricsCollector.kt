/*
 * Measures the phases of individual OkHttp calls and hands each successful call's HttpMetrics
 * summary to a callback registered for that call. The caller registers a call with its callback
 * before the call runs. The EventListener exposed as eventListener forwards DNS, connect,
 * request-header, end and failure events to private handlers, which stamp
 * SystemClock.elapsedRealtime into that call's Timings. When the call ends or fails, finishCall
 * removes its entries and invokes the callback only for a successful call with enough stamps. Both
 * maps are guarded by the collector's monitor, which every handler takes.
 */
package com.vk.httpexecutor.okhttp

import android.os.SystemClock
import androidx.annotation.AnyThread
import androidx.annotation.GuardedBy
import com.vk.httpexecutor.api.HttpMetrics
import com.vk.httpexecutor.api.utils.NetworkTypeDetector
import com.vk.httpexecutor.api.utils.RoamingDetector
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

internal class MetricsCollector(
        private val networkTypeDetector: NetworkTypeDetector,
        private val roamingDetector: RoamingDetector
) {

    /**
     * Must be installed on the OkHttp client for any timings to be recorded. Events for calls
     * never passed to register are ignored, because their map lookups return null.
     */
    val eventListener: EventListener = MetricsEventListener()
    /**
     * Entries in this map and in callbacks are added together by register and removed together by
     * finishCall, so an entry lives from registration until the call ends or fails.
     */
    @GuardedBy("this") private val timingsByCall = mutableMapOf<Call, Timings>()
    @GuardedBy("this") private val callbacks = mutableMapOf<Call, (HttpMetrics) -> Unit>()

    /**
     * Registering the same call again replaces its timings and callback, dropping anything already
     * recorded. It must happen before the call starts, or the early events find no entry and are
     * lost.
     */
    @AnyThread
    fun register(call: Call, callback: (HttpMetrics) -> Unit) {
        synchronized(this) {
            timingsByCall[call] = Timings()
            callbacks[call] = callback
        }
    }

    @AnyThread
    private fun onCallEnd(call: Call) {
        synchronized(this) {
            val timings: Timings? = timingsByCall[call]
            if (timings != null) {
                // The call-end moment is stored as responseStart and becomes the end point of the
                // response duration.
                timings.responseStart = elapsedRealtime()
            }
            // finishCall takes the same monitor again, which is allowed because JVM monitors are
            // reentrant.
            finishCall(call)
        }
    }

    @AnyThread
    private fun onCallFailed(call: Call, exception: Throwable) {
        synchronized(this) {
            val timings: Timings? = timingsByCall[call]
            if (timings != null) {
                // The error only marks the call, so that finishCall drops it without reporting.
                timings.error = exception
            }
            finishCall(call)
        }
    }

    @AnyThread
    private fun elapsedRealtime() = SystemClock.elapsedRealtime()

    @AnyThread
    private fun onConnectEnd(call: Call) {
        synchronized(this) {
            // End stamps overwrite, so if OkHttp reports several connection attempts the last end
            // wins, while connectStart keeps the first start.
            timingsByCall[call]?.connectEnd = elapsedRealtime()
        }
    }

    @AnyThread
    private fun onConnectStart(call: Call) {
        synchronized(this) {
            val timings = timingsByCall[call]
            // Only the first start is kept, so a phase reported more than once for a call is still
            // measured from its earliest start.
            if (timings?.connectStart == null) {
                timings?.connectStart = elapsedRealtime()
            }
        }
    }

    @AnyThread
    private fun onDnsEnd(call: Call) {
        synchronized(this) {
            timingsByCall[call]?.dnsEnd = elapsedRealtime()
        }
    }

    @AnyThread
    private fun onDnsStart(call: Call) {
        synchronized(this) {
            val timings = timingsByCall[call]
            if (timings?.dnsStart == null) {
                timings?.dnsStart = elapsedRealtime()
            }
        }
    }

    @AnyThread
    private fun onRequestStart(call: Call) {
        synchronized(this) {
            val timings = timingsByCall[call]
            if (timings?.requestStart == null) {
                timings?.requestStart = elapsedRealtime()
            }
        }
    }

    @AnyThread
    private fun onRequestEnd(call: Call) {
        synchronized(this) {
            val timings = timingsByCall[call]
            // Unlike the DNS and connect end stamps, requestEnd also keeps its first value.
            if (timings?.requestEnd == null) {
                timings?.requestEnd = elapsedRealtime()
            }
        }
    }

    @AnyThread
    private fun finishCall(call: Call) {
        synchronized(this) {
            // Both entries are removed first, so a second end or failure event for the same call
            // finds nothing and returns at the next check.
            val timings = timingsByCall.remove(call)
            val callback = callbacks.remove(call)

            if (timings == null || callback == null) {
                return
            }

            val dnsStart = timings.dnsStart
            val dnsEnd = timings.dnsEnd
            val connectStart = timings.connectStart
            val connectEnd = timings.connectEnd
            // Measure from the earliest recorded phase of the call
            val requestStart = dnsStart ?: connectStart ?: timings.requestStart
            val requestEnd = timings.requestEnd
            val responseStart = timings.responseStart

            val error = timings.error
            if (error != null) {
                // Failed calls are not reported
                return
            }

            // A call that never wrote request headers, for instance, lacks requestEnd and is not
            // reported.
            if (requestStart == null || requestEnd == null || responseStart == null) {
                return
            }

            // Example: dnsStart 1000, dnsEnd 1040, connectStart 1040, connectEnd 1200,
            // requestStart 1200, requestEnd 1205 and call end 1500 give dns 40, tcpAndTls 160,
            // request 205 and response 500, with the last two measured from 1000. A pooled
            // connection has no DNS or connect stamps, so both of those durations are 0 and
            // connectionFromPool is true. The callback and both detectors run while the monitor is
            // held.
            callback(HttpMetrics(
                    connectionType = networkTypeDetector.detect(),
                    roaming = roamingDetector.isRoaming(),
                    connectionFromPool = dnsStart == null && connectStart == null,
                    dns = (dnsEnd ?: 0L) - (dnsStart ?: 0L),
                    tcpAndTls = (connectEnd ?: 0L) - (connectStart ?: 0L),
                    request = requestEnd - requestStart,
                    response = responseStart - requestStart
            ))
        }
    }

    /**
     * Only forwards the call to the collector's handlers and ignores the host, address, proxy,
     * protocol and request arguments.
     */
    private inner class MetricsEventListener : EventListener() {

        override fun callEnd(call: Call) {
            onCallEnd(call)
        }

        override fun callFailed(call: Call, exception: IOException) {
            onCallFailed(call, exception)
        }

        override fun dnsStart(call: Call, domainName: String) {
            onDnsStart(call)
        }

        override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>?) {
            onDnsEnd(call)
        }

        override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            onConnectStart(call)
        }

        override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
            onConnectEnd(call)
        }

        override fun requestHeadersStart(call: Call) {
            onRequestStart(call)
        }

        override fun requestHeadersEnd(call: Call, request: okhttp3.Request) {
            onRequestEnd(call)
        }

    }

    /**
     * Every field starts as null, so a phase that never happened can be told apart from one
     * stamped at time 0. Times are elapsedRealtime milliseconds.
     */
    private class Timings(
            var dnsStart: Long? = null,
            var dnsEnd: Long? = null,
            var connectStart: Long? = null,
            var connectEnd: Long? = null,
            var requestStart: Long? = null,
            var requestEnd: Long? = null,
            var responseStart: Long? = null,
            var error: Throwable? = null
    )

}
