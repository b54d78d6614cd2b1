/*
 * Support code for a Cronet-based executor. RequestSemaphore caps requests in flight, in total and
 * per host, and ConditionLock is a boolean that threads can wait on. RequestCallback turns
 * Cronet's async callbacks into blocking reads: each read asks Cronet for data and then waits on a
 * queue that the callbacks fill with a position, an end marker or an error. BodyInputStream wraps
 * those reads as an InputStream. The remaining functions map headers, bodies and finished-request
 * info to Cronet and to HttpMetrics.
 */
package com.vk.httpexecutor.cronet

import com.vk.httpexecutor.api.HttpMetrics
import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.utils.NetworkTypeDetector
import com.vk.httpexecutor.api.utils.RoamingDetector
import org.chromium.net.CronetException
import org.chromium.net.RequestFinishedInfo
import org.chromium.net.UploadDataProvider
import org.chromium.net.UploadDataProviders
import org.chromium.net.UploadDataSink
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo
import java.io.IOException
import java.io.InputStream
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.Date
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Limits requests in flight, in all and per host.
 */
internal class RequestSemaphore(private val maxRequests: Int, private val maxRequestsPerHost: Int) {

    private val lock = ReentrantLock()
    private val changed = lock.newCondition()
    /**
     * Holds only hosts with requests in flight; a host's entry is removed when its count reaches
     * 0.
     */
    private val perHost = mutableMapOf<String, Int>()
    private var total = 0

    /**
     * Waits in a loop because the condition is signalled for every release and must be checked
     * again. Example: with limits 4 and 2, a third request to one host waits even when only 2 are
     * in flight in total.
     */
    fun acquire(host: String) = lock.withLock {
        while (total >= maxRequests || (perHost[host] ?: 0) >= maxRequestsPerHost) changed.await()
        total++
        perHost[host] = (perHost[host] ?: 0) + 1
    }

    /**
     * Must pair with an acquire for the same host. A host missing from the map counts as 1, so its
     * entry is removed.
     */
    fun release(host: String) = lock.withLock {
        total--
        val left = (perHost[host] ?: 1) - 1
        if (left == 0) perHost.remove(host) else perHost[host] = left
        // Wakes every waiter, since waiters may be blocked on different hosts.
        changed.signalAll()
    }
}

/**
 * A flag that threads can wait on until it takes a value.
 */
internal class ConditionLock(private var state: Boolean) {

    private val lock = ReentrantLock()
    private val changed = lock.newCondition()

    /**
     * Wakes every waiter so each one can compare the new value with what it expects.
     */
    fun set(value: Boolean) = lock.withLock {
        state = value
        changed.signalAll()
    }

    /** Returns false when [timeoutMs] passed before the flag became [expected]. */
    fun await(expected: Boolean, timeoutMs: Long): Boolean = lock.withLock {
        // The time left shrinks as awaitNanos returns it. A timeout of 0 returns false at once
        // unless the flag already matches.
        var nanos = TimeUnit.MILLISECONDS.toNanos(timeoutMs)
        while (state != expected) {
            if (nanos <= 0) return false
            nanos = changed.awaitNanos(nanos)
        }
        true
    }
}

/**
 * Receives Cronet's callbacks for one request and turns its reads into blocking ones.
 */
internal class RequestCallback(
    private val request: HttpRequest,
    private val collectMetrics: Boolean,
    private val collectNetLog: Boolean,
    private val onAnswer: () -> Unit
) : UrlRequest.Callback() {

    @Volatile private var info: UrlResponseInfo? = null
    @Volatile private var failure: IOException? = null
    @Volatile private var finished = false
    /**
     * Carries an Int buffer position per read, -1 at the end, or the IOException a read should
     * throw.
     */
    private val reads = LinkedBlockingQueue<Any>()

    /**
     * Throws the stored failure if there is one, or a generic IOException when no response has
     * started yet.
     */
    val responseInfo: UrlResponseInfo
        get() = info ?: throw failure ?: IOException("No response for ${request.url}")

    override fun onRedirectReceived(urlRequest: UrlRequest, info: UrlResponseInfo, newLocationUrl: String) {
        // Every redirect is followed, and no hop is reported.
        urlRequest.followRedirect()
    }

    override fun onResponseStarted(urlRequest: UrlRequest, info: UrlResponseInfo) {
        this.info = info
        // onAnswer is called on response start, on success and on failure, so a waiter learns that
        // the request has an outcome.
        onAnswer()
    }

    override fun onReadCompleted(urlRequest: UrlRequest, info: UrlResponseInfo, byteBuffer: ByteBuffer) {
        // Puts the buffer's position after Cronet's write, which is the end of the data, not a
        // byte count.
        reads.put(byteBuffer.position())
    }

    override fun onSucceeded(urlRequest: UrlRequest, info: UrlResponseInfo) {
        finished = true
        // The -1 wakes a read that is already waiting. The flag lets later reads return -1 without
        // asking Cronet again.
        reads.put(-1)
        onAnswer()
    }

    override fun onFailed(urlRequest: UrlRequest, info: UrlResponseInfo?, error: CronetException) {
        fail(error)
    }

    override fun onCanceled(urlRequest: UrlRequest, info: UrlResponseInfo?) {
        fail(IOException("Canceled"))
    }

    private fun fail(error: IOException) {
        failure = error
        // Queues the error as well as storing it, so a read blocked in poll throws it instead of
        // timing out.
        reads.put(error)
        onAnswer()
    }

    /** Reads into [buffer] from its position; returns the buffer's new position, or -1 at the end. */
    fun read(urlRequest: UrlRequest, buffer: ByteBuffer, timeoutMs: Long): Int {
        // Once the request has succeeded, reads return -1 even if a position is still queued.
        if (finished) return -1
        failure?.let { throw it }
        // Asks Cronet to fill the buffer, then blocks until a callback queues the outcome.
        urlRequest.read(buffer)
        // If nothing arrives within timeoutMs, the read fails with SocketTimeoutException.
        return when (val result = reads.poll(timeoutMs, TimeUnit.MILLISECONDS)) {
            null -> throw SocketTimeoutException("No data from server in ${timeoutMs}ms")
            is IOException -> throw result
            else -> result as Int
        }
    }
}

/**
 * The response body, read through Cronet one buffer at a time.
 */
internal class BodyInputStream(
    private val reader: (ByteBuffer) -> Int,
    private val onClose: () -> Unit,
    private val onError: () -> Unit
) : InputStream() {

    /**
     * A 32 KiB direct buffer. Setting the limit to 0 makes it look empty, so the first read
     * triggers a fill.
     */
    private val buffer = ByteBuffer.allocateDirect(32 * 1024).apply { limit(0) }
    private var ended = false

    override fun read(): Int {
        if (!fill()) return -1
        // Masks the byte into 0..255 so that -1 stays reserved for the end of the stream.
        return buffer.get().toInt() and 0xff
    }

    override fun read(bytes: ByteArray, offset: Int, length: Int): Int {
        if (!fill()) return -1
        // Returns at most what is buffered, which can be fewer bytes than asked for.
        val count = minOf(length, buffer.remaining())
        buffer.get(bytes, offset, count)
        return count
    }

    /**
     * Loops until bytes are buffered or the end is reached. clear makes the whole buffer writable;
     * the reader returns the new position; flip makes exactly the bytes written readable. Example:
     * a return of 1200 gives 1200 readable bytes. A return of 0 loops again.
     */
    private fun fill(): Boolean {
        while (!ended && !buffer.hasRemaining()) {
            buffer.clear()
            val end = try {
                reader(buffer)
            } catch (e: IOException) {
                // onError runs before the exception reaches the reader.
                onError()
                throw e
            }
            if (end < 0) {
                ended = true
                // A limit of 0 keeps hasRemaining false, so later reads return -1.
                buffer.limit(0)
            } else {
                buffer.flip()
            }
        }
        return buffer.hasRemaining()
    }

    override fun close() {
        // onClose runs only when the stream closes before reaching the end. Closing again does not
        // call it a second time.
        if (!ended) onClose()
        ended = true
    }
}

/**
 * Wraps a body provider and reports its first read, which shows the connection is up.
 */
internal class UploadDataProviderReadObserver(
    private val provider: UploadDataProvider,
    private val onFirstRead: () -> Unit
) : UploadDataProvider() {

    override fun getLength() = provider.length

    override fun read(sink: UploadDataSink, buffer: ByteBuffer) {
        // onFirstRead is called before every read is passed on, not only the first.
        onFirstRead()
        provider.read(sink, buffer)
    }

    override fun rewind(sink: UploadDataSink) = provider.rewind(sink)

    override fun close() = provider.close()
}

/**
 * Returns null when the request has no body; otherwise the provider serves the body's bytes.
 */
internal fun HttpRequest.toUploadDataProvider(): UploadDataProvider? =
    body?.let { UploadDataProviders.create(it.content) }

/**
 * Each value of a header is added as its own header line.
 */
internal fun UrlRequest.Builder.addHeaders(headers: Map<String, List<String>>) {
    for ((name, values) in headers) {
        values.forEach { addHeader(name, it) }
    }
}

/**
 * Connection type and roaming are detected when this conversion runs, not when the request was
 * made.
 */
internal fun RequestFinishedInfo.toHttpMetrics(
    networkTypeDetector: NetworkTypeDetector,
    roamingDetector: RoamingDetector
): HttpMetrics {
    val metrics = metrics
    // A span is 0 when either end is missing. Example: DNS starting at 100 ms and ending at 130 ms
    // gives 30.
    fun span(start: Date?, end: Date?) = if (start == null || end == null) 0L else end.time - start.time
    // request measures from requestStart to sendingEnd. response measures from requestStart to
    // responseStart.
    return HttpMetrics(
        connectionType = networkTypeDetector.detect(),
        roaming = roamingDetector.isRoaming(),
        connectionFromPool = metrics.socketReused,
        dns = span(metrics.dnsStart, metrics.dnsEnd),
        tcpAndTls = span(metrics.connectStart, metrics.connectEnd),
        request = span(metrics.requestStart, metrics.sendingEnd),
        response = span(metrics.requestStart, metrics.responseStart)
    )
}
