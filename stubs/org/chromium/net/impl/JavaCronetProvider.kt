// Stand-in for the Cronet engine (Chromium's native network stack, Android-only): the real
// cronet-api finds this provider by its class name and each request it builds is sent by OkHttp.
package org.chromium.net.impl

import android.content.Context
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.chromium.net.BidirectionalStream
import org.chromium.net.CronetEngine
import org.chromium.net.CronetException
import org.chromium.net.ExperimentalBidirectionalStream
import org.chromium.net.ExperimentalCronetEngine
import org.chromium.net.ExperimentalUrlRequest
import org.chromium.net.ICronetEngineBuilder
import org.chromium.net.RequestFinishedInfo
import org.chromium.net.UploadDataProvider
import org.chromium.net.UploadDataSink
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.nio.ByteBuffer
import java.util.AbstractMap
import java.util.Date
import java.util.concurrent.Executor

/** The provider that CronetEngine.Builder picks up when no native engine is present. */
class JavaCronetProvider(context: Context) : org.chromium.net.CronetProvider(context) {
    override fun createBuilder() = CronetEngine.Builder(StandInEngineBuilder())
    override fun getName() = PROVIDER_NAME_FALLBACK
    override fun getVersion() = "113.5672.61"
    override fun isEnabled() = true
}

/** The version check that CronetEngine.Builder makes by reflection. */
object ImplVersion {
    @JvmStatic
    fun getApiLevel() = 20
}

internal class StandInEngineBuilder : ICronetEngineBuilder() {
    /**
     * Each setting here is ignored and the builder is returned unchanged, whereas Cronet's builder
     * applies it to the engine, such as the user agent, QUIC or the HTTP cache.
     */
    override fun addPublicKeyPins(host: String?, pins: MutableSet<ByteArray>?, includeSubdomains: Boolean, expiration: Date?) = this
    override fun addQuicHint(host: String?, port: Int, alternatePort: Int) = this
    override fun enableHttp2(value: Boolean) = this
    override fun enableHttpCache(mode: Int, maxSize: Long) = this
    override fun enablePublicKeyPinningBypassForLocalTrustAnchors(value: Boolean) = this
    override fun enableQuic(value: Boolean) = this
    override fun enableSdch(value: Boolean) = this
    override fun setExperimentalOptions(options: String?) = this
    override fun setLibraryLoader(loader: CronetEngine.Builder.LibraryLoader?) = this
    override fun setStoragePath(path: String?) = this
    override fun setUserAgent(userAgent: String?) = this
    override fun getDefaultUserAgent() = "Cronet stand-in"
    override fun build(): ExperimentalCronetEngine = StandInEngine()
}

internal class StandInEngine : ExperimentalCronetEngine() {
    val client = OkHttpClient()

    override fun newUrlRequestBuilder(url: String, callback: UrlRequest.Callback, executor: Executor): ExperimentalUrlRequest.Builder =
        StandInRequestBuilder(this, url, callback, executor)

    override fun newBidirectionalStreamBuilder(url: String?, callback: BidirectionalStream.Callback?, executor: Executor?): ExperimentalBidirectionalStream.Builder =
        throw UnsupportedOperationException()

    override fun getVersionString() = "Cronet stand-in"
    override fun shutdown() = client.dispatcher().executorService().shutdown()
    override fun startNetLogToFile(fileName: String?, logAll: Boolean) {}
    override fun stopNetLog() {}
    override fun getGlobalMetricsDeltas() = ByteArray(0)
    override fun openConnection(url: URL) = url.openConnection()
    override fun createURLStreamHandlerFactory() = throw UnsupportedOperationException()
}

internal class StandInRequestBuilder(
    private val engine: StandInEngine,
    private val url: String,
    private val callback: UrlRequest.Callback,
    private val executor: Executor
) : ExperimentalUrlRequest.Builder() {
    private val request = Request.Builder().url(url)
    private var method = "GET"
    private var contentType: String? = null
    private var upload: UploadDataProvider? = null
    private var finishedListener: RequestFinishedInfo.Listener? = null

    override fun setHttpMethod(method: String) = apply { this.method = method }
    override fun addHeader(name: String, value: String) = apply {
        if (name.equals("Content-Type", true)) contentType = value
        if (!name.equals("Content-Length", true)) request.addHeader(name, value)
    }
    override fun disableCache() = this
    override fun setPriority(priority: Int) = this
    /**
     * The executor argument is ignored, so the provider is read on the request's own executor,
     * unlike Cronet, which calls the provider on the executor given here.
     */
    override fun setUploadDataProvider(provider: UploadDataProvider, executor: Executor) = apply { upload = provider }
    override fun allowDirectExecutor() = this
    override fun setRequestFinishedListener(listener: RequestFinishedInfo.Listener) = apply { finishedListener = listener }
    override fun build(): ExperimentalUrlRequest =
        StandInRequest(engine, url, request, method, contentType, upload, callback, executor, finishedListener)
}

internal class StandInRequest(
    private val engine: StandInEngine,
    private val url: String,
    private val request: Request.Builder,
    private val method: String,
    private val contentType: String?,
    private val upload: UploadDataProvider?,
    private val callback: UrlRequest.Callback,
    private val executor: Executor,
    private val finishedListener: RequestFinishedInfo.Listener?
) : ExperimentalUrlRequest() {
    @Volatile private var call: Call? = null
    @Volatile private var response: Response? = null
    @Volatile private var info: UrlResponseInfo? = null
    @Volatile private var done = false
    private val started = Date()
    private var responseStarted: Date? = null

    override fun start() = executor.execute {
        try {
            val body = upload?.let { RequestBody.create(contentType?.let(MediaType::parse), readUpload(it)) }
            val newCall = engine.client.newCall(request.method(method, body).build())
            call = newCall
            val answer = newCall.execute()
            response = answer
            responseStarted = Date()
            info = StandInResponseInfo(url, answer)
            callback.onResponseStarted(this, info)
        } catch (e: IOException) {
            finish { callback.onFailed(this, info, StandInException(e)) }
        }
    }

    private fun readUpload(provider: UploadDataProvider): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteBuffer.allocate(8192)
        val sink = object : UploadDataSink() {
            override fun onReadSucceeded(finalChunk: Boolean) {
                buffer.flip()
                while (buffer.hasRemaining()) out.write(buffer.get().toInt())
                buffer.clear()
            }
            override fun onReadError(exception: Exception) = throw IOException(exception)
            override fun onRewindSucceeded() {}
            override fun onRewindError(exception: Exception) = throw IOException(exception)
        }
        while (out.size() < provider.length) provider.read(sink, buffer)
        return out.toByteArray()
    }

    override fun read(buffer: ByteBuffer) = executor.execute {
        try {
            val bytes = ByteArray(buffer.remaining())
            val count = response!!.body()!!.byteStream().read(bytes)
            if (count < 0) {
                finish { callback.onSucceeded(this, info) }
            } else {
                buffer.put(bytes, 0, count)
                callback.onReadCompleted(this, info, buffer)
            }
        } catch (e: IOException) {
            finish { callback.onFailed(this, info, StandInException(e)) }
        }
    }

    override fun cancel() {
        call?.cancel()
        if (!done) executor.execute { finish { callback.onCanceled(this, info) } }
    }

    private fun finish(report: () -> Unit) {
        synchronized(this) {
            if (done) return
            done = true
        }
        response?.close()
        report()
        finishedListener?.let { listener ->
            listener.executor.execute { listener.onRequestFinished(StandInFinishedInfo(url, info, started, responseStarted, Date())) }
        }
    }

    /**
     * OkHttp follows redirects by default, so onRedirectReceived is never called and this does
     * nothing, whereas Cronet stops at each redirect until followRedirect or cancel is called.
     */
    override fun followRedirect() {}
    override fun isDone() = done
    /**
     * Only INVALID or IDLE is reported here, where Cronet gives the request's current stage.
     */
    override fun getStatus(listener: UrlRequest.StatusListener) =
        listener.onStatus(if (done) UrlRequest.Status.INVALID else UrlRequest.Status.IDLE)
}

internal class StandInException(cause: IOException) : CronetException(cause.message, cause)

internal class StandInResponseInfo(private val url: String, private val response: Response) : UrlResponseInfo() {
    override fun getUrl() = url
    /**
     * The chain holds just the requested URL, even after OkHttp has followed redirects, whereas
     * Cronet lists every URL visited.
     */
    override fun getUrlChain() = listOf(url)
    override fun getHttpStatusCode() = response.code()
    override fun getHttpStatusText() = response.message()
    override fun getAllHeadersAsList(): List<Map.Entry<String, String>> =
        (0 until response.headers().size()).map { AbstractMap.SimpleEntry(response.headers().name(it), response.headers().value(it)) }
    override fun getAllHeaders(): Map<String, List<String>> = response.headers().toMultimap()
    override fun wasCached() = false
    override fun getNegotiatedProtocol() = response.protocol().toString()
    override fun getProxyServer() = ""
    /**
     * Always zero here, unlike Cronet, which counts the bytes received.
     */
    override fun getReceivedByteCount() = 0L
}

internal class StandInFinishedInfo(
    private val url: String,
    private val info: UrlResponseInfo?,
    private val start: Date,
    private val firstByte: Date?,
    private val end: Date
) : RequestFinishedInfo() {
    override fun getUrl() = url
    override fun getAnnotations(): Collection<Any> = emptyList()
    /**
     * A cancelled request is reported here as SUCCEEDED or FAILED, never as CANCELED as in Cronet.
     */
    override fun getFinishedReason() = if (info != null) SUCCEEDED else FAILED
    override fun getResponseInfo() = info
    /**
     * Null even for a failed request, whereas Cronet gives the exception that ended it.
     */
    override fun getException(): CronetException? = null
    override fun getMetrics(): Metrics = object : Metrics() {
        override fun getRequestStart() = start
        override fun getDnsStart(): Date? = null
        override fun getDnsEnd(): Date? = null
        override fun getConnectStart(): Date? = null
        override fun getConnectEnd(): Date? = null
        override fun getSslStart(): Date? = null
        override fun getSslEnd(): Date? = null
        override fun getSendingStart() = start
        override fun getSendingEnd() = firstByte
        override fun getPushStart(): Date? = null
        override fun getPushEnd(): Date? = null
        override fun getResponseStart() = firstByte
        override fun getRequestEnd() = end
        override fun getSocketReused() = false
        override fun getTtfbMs() = firstByte?.let { it.time - start.time }
        override fun getTotalTimeMs() = end.time - start.time
        override fun getSentByteCount() = 0L
        override fun getReceivedByteCount() = 0L
    }
}
