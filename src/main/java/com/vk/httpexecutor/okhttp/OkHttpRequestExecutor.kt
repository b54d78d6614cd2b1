/*
 * Runs HttpRequest objects synchronously through a configured OkHttp client and reports
 * per-request HttpMetrics to registered listeners. execute copies the registered interceptors,
 * appends a CauseInterceptor that carries the caller's CauseException, and proceeds through the
 * chain built by InterceptorsChainFactory. That last interceptor does not call proceed; it
 * performs the request itself through executeWrapped and executeRequest. The client, its
 * dispatcher executor and the MetricsCollector are created lazily on first use, and any failure is
 * rethrown with the CauseException attached.
 */
package com.vk.httpexecutor.okhttp

import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.vk.httpexecutor.api.HttpMetricsListener
import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.HttpRequestExecutor
import com.vk.httpexecutor.api.HttpRequestInterceptor
import com.vk.httpexecutor.api.HttpResponse
import com.vk.httpexecutor.api.exceptions.CauseException
import com.vk.httpexecutor.api.utils.HttpMetricsListenerHelper
import com.vk.httpexecutor.api.utils.InterceptorsChainFactory
import com.vk.httpexecutor.api.utils.NetworkTypeDetector
import com.vk.httpexecutor.api.utils.RoamingDetector
import com.vk.httpexecutor.api.utils.ThrowableUtils
import com.vk.httpexecutor.api.utils.ValueHolder
import com.vk.httpexecutor.okhttp.interceptors.AutoCancelOnTimeoutInterceptorFix
import com.vk.httpexecutor.okhttp.interceptors.HandshakeNPEInterceptorFix
import com.vk.httpexecutor.okhttp.interceptors.SocketTimeoutInterceptorFix
import com.vk.httpexecutor.okhttp.interceptors.UnexpectedTlsInterceptorFix
import okhttp3.CacheControl
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.Util
import java.io.File
import java.io.InterruptedIOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Timeouts are in milliseconds. A non-null providedOkHttpExecutor replaces the thread pool that
 * createDispatcherExecutor would build.
 */
class OkHttpRequestExecutor(
        context: Context,
        private val connectTimeoutMs: Long = 30000L,
        private val readTimeoutMs: Long = 30000L,
        private val writeTimeoutMs: Long = 30000L,
        private val maxRequests: Int = 64,
        private val maxRequestsPerHost: Int = 5,
        private val retryOnConnectionFailure: Boolean = true,
        private val followRedirects: Boolean = true,
        private val stethoEnabled: Boolean = false,
        providedOkHttpExecutor: ExecutorService? = null
) : HttpRequestExecutor {

    companion object {

        /**
         * With no core threads and a SynchronousQueue, each submitted task runs on an idle thread
         * or on a new one with no upper bound. Idle threads end after 60 seconds, and the threads
         * are not daemon threads.
         */
        fun createDispatcherExecutor(): ExecutorService = ThreadPoolExecutor(
                /* corePool */0,
                Int.MAX_VALUE,
                /* keepAliveTime */60,
                TimeUnit.SECONDS,
                SynchronousQueue(),
                Util.threadFactory("OkHttp Dispatcher", false)
        )

    }

    /**
     * Copy-on-write lets addInterceptor run on any thread while execute takes a snapshot, so an
     * interceptor added during a request affects only later requests.
     */
    private val interceptors = CopyOnWriteArrayList<HttpRequestInterceptor>()
    private val metricsListenerHelper = HttpMetricsListenerHelper(this)
    /**
     * Built on the first request. It reads okHttpExecutor, which is also lazy.
     */
    private val okHttpClient by lazy { buildClient() }
    private val okHttpExecutor by lazy { providedOkHttpExecutor ?: createDispatcherExecutor() }
    private val okHttpListeners = OkHttpListeners()
    /**
     * Created on the first executeRequest, which is also when its listener joins okHttpListeners.
     */
    private val metricsCollector by lazy { createMetricsCollector() }

    /**
     * Declared after the lazy properties, but they read it only when first accessed, after
     * construction has finished.
     */
    private val appContext = context.applicationContext

    @WorkerThread
    override fun execute(request: HttpRequest, cause: CauseException): HttpResponse {
        // The shared list is only copied here, and each execute gets a fresh CauseInterceptor
        // holding that call's cause.
        val requestInterceptors = interceptors.toMutableList()
        requestInterceptors += CauseInterceptor(cause)

        return InterceptorsChainFactory.create(
                requestExecutor = this,
                request = request,
                interceptors = requestInterceptors
        ).proceed(request)
    }

    @WorkerThread
    override fun prepare() {
        // Do nothing
    }

    /**
     * No files are produced: collectFile, exportFile and currentFile all return null.
     */
    @WorkerThread
    override fun collectFile(): File? = null

    @WorkerThread
    override fun exportFile(): File? = null

    @AnyThread
    override fun currentFile(): File? = null

    @AnyThread
    override fun isSupported(): Boolean = false

    override fun getName(): String = "okhttp"

    @AnyThread
    fun addMetricsListener(listener: HttpMetricsListener) {
        metricsListenerHelper.addListener(listener)
    }

    @AnyThread
    fun addInterceptor(interceptor: HttpRequestInterceptor) {
        interceptors += interceptor
    }

    @WorkerThread
    private fun executeRequest(request: HttpRequest): HttpResponse {
        val okHttpRequestBuilder = Request.Builder()
        okHttpRequestBuilder.url(request.url)
        okHttpRequestBuilder.applyHeaders(request.headers)
        okHttpRequestBuilder.applyBody(request)
        // FORCE_NETWORK makes OkHttp bypass any response cache and always go to the network.
        okHttpRequestBuilder.cacheControl(CacheControl.FORCE_NETWORK)
        val okHttpRequest = okHttpRequestBuilder.build()

        val okHttpCall = okHttpClient.newCall(okHttpRequest)
        // The holder is filled only after execute returns. Metrics are reported only if the
        // response is already stored by the time the collector finishes the call.
        val holder = ValueHolder<HttpResponse?>(null)
        // Registration comes before execute, so the first DNS and connect events already find an
        // entry.
        metricsCollector.register(okHttpCall) { metrics ->
            holder.get()?.let { metricsListenerHelper.onMetricsCollected(request, it, metrics) }
        }

        // Blocks until the response headers arrive. The body is handed out as an open stream for
        // the caller to read and close.
        val okHttpResponse = okHttpCall.execute()
        val response = HttpResponse(
                executorName = getName(),
                protocol = okHttpResponse.protocol().toHttpProtocol(),
                protocolVersion = okHttpResponse.protocol().toString(),
                url = request.url,
                statusCode = okHttpResponse.code(),
                statusMessage = okHttpResponse.message(),
                headers = okHttpResponse.headers().toMultimap(),
                body = okHttpResponse.body()!!.byteStream()
        )

        holder.set(response)
        return response
    }

    private fun buildClient(): OkHttpClient {
        // Keeps at most 5 idle connections, each for up to 3 minutes.
        val connectionPool = ConnectionPool(
                5,
                3,
                TimeUnit.MINUTES
        )
        // These limits cap OkHttp's asynchronous calls, in total and per host, which the
        // dispatcher runs on okHttpExecutor.
        val dispatcher = Dispatcher(okHttpExecutor).apply {
            this.maxRequests = this@OkHttpRequestExecutor.maxRequests
            this.maxRequestsPerHost = this@OkHttpRequestExecutor.maxRequestsPerHost
        }
        // Starting from a default client and calling newBuilder keeps every default not overridden
        // below.
        val okHttp = OkHttpClient()
        val builder = okHttp.newBuilder()
        builder.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
        builder.readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
        builder.writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
        builder.connectionPool(connectionPool)
        builder.dispatcher(dispatcher)
        builder.retryOnConnectionFailure(retryOnConnectionFailure)
        builder.followRedirects(followRedirects)
        builder.eventListener(okHttpListeners)
        // Application interceptors run in the order added, so AutoCancelOnTimeoutInterceptorFix is
        // the innermost of the three. Network interceptors run only for calls that reach the
        // network, with SocketTimeoutInterceptorFix ahead of any Stetho interceptor.
        builder.addInterceptor(UnexpectedTlsInterceptorFix)
        builder.addInterceptor(HandshakeNPEInterceptorFix)
        builder.addNetworkInterceptor(SocketTimeoutInterceptorFix(connectionPool))
        builder.addInterceptor(AutoCancelOnTimeoutInterceptorFix(okHttpListeners))
        // Stetho is optional and is looked up reflectively
        if (stethoEnabled) {
            createStethoInterceptor()?.let {
                builder.addNetworkInterceptor(it)
            }
        }
        return builder.build()
    }

    private fun createMetricsCollector(): MetricsCollector {
        val metricsCollector = MetricsCollector(
                networkTypeDetector = NetworkTypeDetector(appContext),
                roamingDetector = RoamingDetector(appContext)
        )
        // The collector receives events only through okHttpListeners, the single listener
        // installed on the client.
        okHttpListeners.addListener(metricsCollector.eventListener)
        return metricsCollector
    }

    private fun createStethoInterceptor(): Interceptor? {
        return try {
            // Any failure, such as the class being absent from the classpath or not being an
            // Interceptor, yields null, and the client is built without it.
            val stetho = Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor")
            stetho.newInstance() as Interceptor
        } catch (e: Exception) {
            null
        }
    }

    private fun executeWrapped(
            request: HttpRequest,
            exception: CauseException
    ): HttpResponse {
        try {
            return executeRequest(request)
        } catch (t: Throwable) {
            var throwable = t
            // A thrown InterruptedException leaves the interrupt flag cleared, so the flag is set
            // again. The exception is then replaced by an InterruptedIOException, so callers
            // receive an IOException.
            val isInterrupted = throwable is InterruptedException

            if (isInterrupted) {
                Thread.currentThread().interrupt()
            }

            if (isInterrupted) {
                throwable = InterruptedIOException("Executing thread is interrupted")
            }
            // A new CauseException wrapping the caller's one is attached to whatever is rethrown,
            // including the replacement InterruptedIOException.
            ThrowableUtils.attachCause(throwable, CauseException(exception))
            throw throwable
        }
    }

    /**
     * Ends the chain: it ignores requestExecutor, never calls chain.proceed, and executes
     * chain.request directly.
     */
    private inner class CauseInterceptor(
            private val exception: CauseException
    ) : HttpRequestInterceptor {

        override fun intercept(requestExecutor: HttpRequestExecutor, chain: HttpRequestInterceptor.Chain): HttpResponse {
            val request = chain.request()
            return executeWrapped(request, exception)
        }

        override fun toString(): String = "OkHttpRequestExecutorInterceptor"

    }

}
