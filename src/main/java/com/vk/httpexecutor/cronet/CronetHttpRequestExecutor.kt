/*
 * Runs HTTP requests over a Cronet engine that is built lazily from the constructor options, and
 * manages Cronet's net log on disk. `execute` puts a private Cronet interceptor at the end of a
 * snapshot of the registered interceptors. At the end of the chain, the request is started, the
 * calling thread blocks first for a connection and then for the response head, and a streaming
 * response is returned. A per-host semaphore limits concurrency and is released in the
 * request-finished listener. That listener also reports metrics and removes the request from the
 * set of active requests.
 */
package com.vk.httpexecutor.cronet

import android.content.Context
import android.net.Uri
import androidx.annotation.AnyThread
import androidx.annotation.GuardedBy
import androidx.annotation.WorkerThread
import com.vk.httpexecutor.api.Host
import com.vk.httpexecutor.api.HttpMetricsListener
import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.HttpRequestExecutor
import com.vk.httpexecutor.api.HttpRequestInterceptor
import com.vk.httpexecutor.api.HttpResponse
import com.vk.httpexecutor.api.exceptions.CauseException
import com.vk.httpexecutor.api.toHttpProtocol
import com.vk.httpexecutor.api.utils.HttpMetricsListenerHelper
import com.vk.httpexecutor.api.utils.InterceptorsChainFactory
import com.vk.httpexecutor.api.utils.NetworkTypeDetector
import com.vk.httpexecutor.api.utils.RoamingDetector
import com.vk.httpexecutor.api.utils.ThrowableUtils
import com.vk.httpexecutor.api.utils.ValueHolder
import java.io.File
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import org.chromium.net.CronetEngine
import org.chromium.net.ExperimentalCronetEngine
import org.chromium.net.RequestFinishedInfo
import org.chromium.net.UrlRequest
import org.json.JSONObject

class CronetHttpRequestExecutor(
    context: Context,
    private val cacheDirectory: File? = null,
    private val cacheSize: Long = 10 * 1024 * 1024,
    private val quicEnabled: Boolean = false,
    private val pinnedHostsEnabled: Boolean = false,
    private val pinnedHosts: List<Host> = emptyList(),
    private val connectTimeoutMs: Long = 30_000L,
    private val requestTimeoutMs: Long = 30_000L,
    private val responseTimeoutMs: Long = 30_000L,
    private val maxConcurrentRequests: Int = 64,
    private val maxRequestsPerHost: Int = 5,
    private val collectMetrics: Boolean = true,
    private val collectNetLog: Boolean = true,
    private val netLogDirectory: File = File(context.filesDir.toString() + "/cronet_netlog"),
    // The executor where user callbacks from CronetEngine and other internal classes will run
    // By default this is Executors.newCachedThreadPool() created inside this class instance
    // Provide your own executor if you need some special behavior
    service: ExecutorService? = null
) : HttpRequestExecutor {

    /**
     * The application context is kept instead of the passed one, so the detectors and the engine
     * don't hold a shorter-lived context.
     */
    private val appContext = context.applicationContext
    private val networkTypeDetector = NetworkTypeDetector(appContext)
    private val roamingDetector = RoamingDetector(appContext)
    /**
     * A copy-on-write list lets `addInterceptor` run on any thread while `execute` copies a
     * consistent snapshot.
     */
    private val interceptors = CopyOnWriteArrayList<HttpRequestInterceptor>()
    private val metricsListenerHelper = HttpMetricsListenerHelper(this)

    /**
     * Built on first use, which is either the first request or the first net-log call; all of them
     * share one engine.
     */
    private val cronetEngine by lazy { buildCronetEngine() }
    private val cronetExecutor by lazy { service ?: createExecutor() }
    /**
     * This is decided at construction from the argument, not from the lazy executor, so
     * `closeIfIdle` shuts down only an executor this class created.
     */
    private val ownsExecutor = service == null
    /**
     * A host's slot is taken in `launchRequestAndAwaitImpl` and returned when the request builder
     * fails or in `MetricsRequestCallback.onRequestFinished`.
     */
    private val requestSemaphore = RequestSemaphore(maxConcurrentRequests, maxRequestsPerHost)

    /**
     * This holds the requests between `start()` and their finish callback, and it is what
     * `closeIfIdle` cancels.
     */
    @GuardedBy("this")
    private val activeRequests = mutableListOf<UrlRequest>()

    @GuardedBy("this")
    private var closing = false

    private val netlogLock = Any()

    @GuardedBy("netlogLock")
    private var netLogActive = false

    companion object {
        fun createExecutor(): ExecutorService {
            // Threads are numbered from 1, so the first one is named Cronet-Requests-Executor-1.
            return Executors.newCachedThreadPool(CronetThreadFactory(AtomicInteger(1)))
        }

        private class CronetThreadFactory(private val counter: AtomicInteger) : ThreadFactory {

            override fun newThread(runnable: Runnable): Thread {
                val name = "Cronet-Requests-Executor-${counter.getAndIncrement()}"
                return Thread(runnable, name)
            }
        }
    }

    override fun getName() = "cronet"

    @WorkerThread
    override fun restartNetLog() {
        // The monitor is reentrant, so the nested `stopNetLog` and `startNetLog` calls take the
        // same lock again without blocking.
        synchronized(netlogLock) {
            val wasActive = netLogActive
            stopNetLog()
            // This deletes every earlier log, not just the current one. Logging restarts only if
            // it was running, so an inactive log stays off but is still cleared.
            netLogDirectory.deleteRecursively()
            if (wasActive) {
                startNetLog()
            }
        }
    }

    @AnyThread
    override fun getNetLogDirectory() = netLogDirectory

    @AnyThread
    override fun isNetLogActive() = synchronized(netlogLock) { netLogActive }

    @WorkerThread
    override fun startNetLog(): File {
        synchronized(netlogLock) {
            // Calling this while logging is active changes nothing and returns the same parent
            // directory.
            if (!netLogActive) {
                val timestamp = System.currentTimeMillis()
                // The milliseconds are put into the pattern as literal digits and are not
                // zero-padded. For example, a timestamp whose last three digits are 047 gives a
                // folder name ending in ".47".
                val format = SimpleDateFormat(
                    "yyyy.MM.dd-HH.mm.ss.${timestamp % 1000}",
                    Locale.getDefault()
                )
                val logFile = File("${netLogDirectory.absolutePath}/${format.format(Date(timestamp))}")
                // `mkdirs` creates `logFile` as a folder, because Cronet writes its log files into
                // the given directory.
                logFile.mkdirs()
                // Cronet is told to log everything (`true`) with no practical size limit
                // (`Int.MAX_VALUE`).
                cronetEngine.startNetLogToDisk(logFile.absolutePath, true, Int.MAX_VALUE)
                netLogActive = true
            }

            return netLogDirectory
        }
    }

    @WorkerThread
    override fun stopNetLog(): File? {
        synchronized(netlogLock) {
            // Returns null only when no log was running, so callers can tell a real stop from a
            // no-op.
            if (!netLogActive) {
                return null
            }

            cronetEngine.stopNetLog()
            netLogActive = false
            return netLogDirectory
        }
    }

    @WorkerThread
    override fun execute(request: HttpRequest, cause: CauseException): HttpResponse {
        // The Cronet interceptor goes last, so every user interceptor runs before the network call
        // and can wrap or replace the request.
        val interceptors = mutableListOf<HttpRequestInterceptor>().apply {
            addAll(this@CronetHttpRequestExecutor.interceptors)
            add(CronetInterceptor(cause))
        }

        return InterceptorsChainFactory.create(this, request, interceptors).proceed(request)
    }

    @AnyThread
    fun addMetricsListener(listener: HttpMetricsListener) {
        metricsListenerHelper.addListener(listener)
    }

    @AnyThread
    fun addInterceptor(interceptor: HttpRequestInterceptor) {
        interceptors.add(interceptor)
    }

    private fun buildCronetEngine(): ExperimentalCronetEngine {
        val builder = ExperimentalCronetEngine.Builder(appContext)

        // Without a directory the cache lives in memory with `cacheSize` bytes. With one, Cronet
        // stores its data under that path using the disk mode that excludes HTTP content.
        if (cacheDirectory == null) {
            builder.enableHttpCache(CronetEngine.Builder.HTTP_CACHE_IN_MEMORY, cacheSize)
        } else {
            cacheDirectory.mkdirs()
            builder.setStoragePath(cacheDirectory.absolutePath)
            builder.enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISK_NO_HTTP, cacheSize)
        }

        builder.enableQuic(quicEnabled)
        builder.enableHttp2(true)

        // The pinned-host flag also sets the local-trust-anchor pinning bypass. Each pinned host
        // becomes a QUIC hint that uses its port as both the port and the alternate port.
        if (pinnedHostsEnabled) {
            builder.enablePublicKeyPinningBypassForLocalTrustAnchors(true)

            for (host in pinnedHosts) {
                builder.addQuicHint(host.host, host.port, host.port)
            }
        } else {
            builder.enablePublicKeyPinningBypassForLocalTrustAnchors(false)
        }

        // These Cronet experimental options are sent as one JSON string. The QUIC block sets
        // migration and timeouts, and the top-level keys turn IPv6 off.
        val options = JSONObject()
        val quicOptions = JSONObject()
        quicOptions.put("max_server_configs_stored_in_properties", 100)
        quicOptions.put("idle_connection_timeout_seconds", 30)
        quicOptions.put("close_sessions_on_ip_change", false)
        quicOptions.put("goaway_sessions_on_ip_change", false)
        quicOptions.put("migrate_sessions_on_network_change_v2", true)
        quicOptions.put("migrate_sessions_early_v2", true)
        quicOptions.put("migrate_idle_sessions", true)
        quicOptions.put("retry_on_alternate_network_before_handshake", true)
        options.put("QUIC", quicOptions)
        options.put("disable_ipv6", true)
        options.put("disable_ipv6_on_wifi", true)
        builder.setExperimentalOptions(options.toString())

        return builder.build()
    }

    private fun executeWithFallback(request: HttpRequest, cause: CauseException): HttpResponse {
        try {
            return launchRequestAndAwaitImpl(request)
        } catch (th: Throwable) {
            // The thread's interrupt flag is set again before the interruption is turned into an
            // `InterruptedIOException`, so callers up the stack still see the interrupt.
            val finalCause = if (th is InterruptedException) {
                Thread.currentThread().interrupt()
                InterruptedIOException("Executing thread is interrupted")
            } else th

            // Every failure thrown out of the Cronet call gets a new `CauseException` wrapping the
            // caller's `cause`.
            ThrowableUtils.attachCause(finalCause, CauseException(cause))

            throw finalCause
        }
    }

    @WorkerThread
    private fun launchRequestAndAwaitImpl(request: HttpRequest): HttpResponse {
        val uri = Uri.parse(request.url)
        val host = uri.host
        // A URL with no host fails here with `IllegalArgumentException` before any semaphore slot
        // is taken.
        requireNotNull(host) { "Illegal request url: ${request.url}" }

        requestSemaphore.acquire(host)

        // `value` is set only when a response is built, so the finish listener reports metrics
        // only for requests that got that far.
        val value = ValueHolder<HttpResponse?>(null)
        val valueUrlRequest = ValueHolder<UrlRequest?>(null)

        val metricsCallback = MetricsRequestCallback(host, value, request, valueUrlRequest, cronetExecutor)
        // `futureLock` opens on the first upload read or on the callback. `connectionStartLock`
        // opens only on the callback, so a bodiless request passes both waits together.
        val futureLock = ConditionLock(false)
        val connectionStartLock = ConditionLock(false)

        // Releases both waits once the server has answered or the request has ended
        val requestCallback =
            RequestCallback(
                request,
                collectMetrics,
                collectNetLog
            ) {
                futureLock.set(true)
                connectionStartLock.set(true)
            }
        // If building the request fails, the host slot is given back here, because no finish
        // listener will run to release it.
        val urlRequest = try {
            val requestBodyProvider = request.toUploadDataProvider()
            val observer: UploadDataProviderReadObserver? =
                if (requestBodyProvider != null) {
                    // The body is being read, so the connection is established
                    UploadDataProviderReadObserver(requestBodyProvider) {
                        futureLock.set(true)
                    }
                } else {
                    null
                }

            cronetEngine
                .newUrlRequestBuilder(request.url, requestCallback, cronetExecutor)
                .apply {
                    // Each request skips the engine cache even though `buildCronetEngine`
                    // configures one.
                    disableCache()
                    setHttpMethod(request.method.methodName)
                    addHeaders(request.headers)

                    val requestBody = request.body
                    // `observer` is non-null exactly when `toUploadDataProvider` returned a
                    // provider, so these headers go out only for requests with a body that can be
                    // uploaded.
                    if (requestBody != null && observer != null) {
                        addHeader("Content-Type", requestBody.contentType)
                        addHeader("Content-Length", requestBody.contentLength.toString())
                        setUploadDataProvider(observer, cronetExecutor)
                    }

                    setRequestFinishedListener(metricsCallback)
                }
                .build()
        } catch (th: Throwable) {
            requestSemaphore.release(host)
            throw th
        }

        try {
            // The request is recorded before `start()`, so a finish callback that fires quickly
            // can already find it to untrack.
            valueUrlRequest.value = urlRequest
            trackRequest(urlRequest)
            urlRequest.start()

            // The two waits add up. With the defaults, a caller can block up to 30 000 + 30 000 =
            // 60 000 ms before the headers arrive.
            if (!futureLock.await(true, connectTimeoutMs)) {
                throw SocketTimeoutException("Unable to establish connection to server in ${connectTimeoutMs}ms")
            }

            if (!connectionStartLock.await(true, responseTimeoutMs)) {
                throw SocketTimeoutException("Unable to receive server's response in ${responseTimeoutMs}ms")
            }

            val info = requestCallback.responseInfo

            // Each read of the body waits up to `requestTimeoutMs`. Both of the other two
            // callbacks cancel the Cronet request.
            val responseInputStream = BodyInputStream(
                { buffer -> requestCallback.read(urlRequest, buffer, requestTimeoutMs) },
                { urlRequest.cancel() },
                { urlRequest.cancel() }
            )

            return HttpResponse(
                getName(),
                info.negotiatedProtocol.toHttpProtocol(),
                info.negotiatedProtocol,
                info.url,
                info.httpStatusCode,
                info.httpStatusText,
                info.allHeaders,
                responseInputStream
            ).also { value.value = it }
        } catch (th: Throwable) {
            // Any failure after `start()`, including the two timeouts, cancels the request so
            // Cronet stops the transfer and its finish listener runs.
            urlRequest.cancel()
            throw th
        }
    }

    private fun trackRequest(request: UrlRequest) {
        synchronized(this) {
            activeRequests.add(request)
        }
    }

    /**
     * This runs on the Cronet executor from the finish listener. The `synchronized` is reentrant,
     * so the nested `closeIfIdle` takes the same lock again.
     */
    private fun untrackRequest(request: UrlRequest) {
        synchronized(this) {
            activeRequests.remove(request)
            closeIfIdle()
        }
    }

    /**
     * This does work only while `closing` is true. With no active requests it shuts down the
     * engine, and the executor too if this class created it. Otherwise it cancels every tracked
     * request, and each one comes back here through `untrackRequest` when it finishes.
     */
    private fun closeIfIdle() {
        synchronized(this) {
            if (closing) {
                if (activeRequests.isEmpty()) {
                    cronetEngine.shutdown()

                    if (ownsExecutor) {
                        cronetExecutor.shutdownNow()
                    }
                } else {
                    for (request in activeRequests) {
                        request.cancel()
                    }
                }
            }
        }
    }

    private inner class MetricsRequestCallback(
        private val host: String,
        private val responseHolder: ValueHolder<HttpResponse?>,
        private val request: HttpRequest,
        private val urlRequestHolder: ValueHolder<UrlRequest?>,
        executor: Executor
    ) : RequestFinishedInfo.Listener(executor) {

        /**
         * The host slot is released first, whatever the request's outcome, so later requests to
         * that host can proceed even if a metrics listener throws.
         */
        override fun onRequestFinished(info: RequestFinishedInfo) {
            requestSemaphore.release(host)

            val response = responseHolder.value
            if (response != null) {
                val metrics = info.toHttpMetrics(networkTypeDetector, roamingDetector)
                metricsListenerHelper.onMetricsCollected(request, response, metrics)
            }

            // The holder is empty only if the request was never built, and a request that was
            // never built never reaches this listener.
            urlRequestHolder.value?.let(::untrackRequest)
        }
    }

    private inner class CronetInterceptor(private val cause: CauseException) : HttpRequestInterceptor {

        override fun intercept(executor: HttpRequestExecutor, chain: HttpRequestInterceptor.Chain): HttpResponse {
            // This ignores the `executor` argument and always runs on this class's engine, with
            // the `cause` captured when `execute` was called.
            return executeWithFallback(chain.request(), cause)
        }

        override fun toString() = "CronetRequestExecutorInterceptor"
    }
}
