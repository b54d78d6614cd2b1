/*
 * Tests the layers under the request classes: the OkHttp and Cronet executors, metrics reporting,
 * error and retry handling, read timeouts, and how the web auth command reports a network failure.
 * The executor hook adds a listener that records every metrics report into a shared list. Some
 * tests register extra methods on the server, whose handlers run on the server's thread.
 */
package com.vk.api.internal

import android.os.Looper
import b.h.c.r.observeOnMainThread
import b.h.c.z.StickersGetFavoriteStickers
import com.vk.api.base.ApiConfig
import com.vk.api.base.ApiRequest
import com.vk.api.base.ApiServerTestBase
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.apiserver.ApiError
import com.vk.auth.api.commands.WebAuthApiCommand
import com.vk.httpexecutor.api.HttpMetrics
import com.vk.httpexecutor.api.HttpMetricsListener
import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.HttpRequestExecutor
import com.vk.httpexecutor.api.HttpResponse
import com.vk.httpexecutor.api.exceptions.CauseException
import com.vk.httpexecutor.cronet.CronetHttpRequestExecutor
import com.vk.httpexecutor.okhttp.OkHttpRequestExecutor
import com.vtosters.lite.api.R
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class ApiChainTest : ApiServerTestBase() {

    /**
     * A CopyOnWriteArrayList, since the listener can be called from the executor's threads while
     * the test thread reads the list.
     */
    private val metrics = CopyOnWriteArrayList<HttpMetrics>()

    private val metricsListener = object : HttpMetricsListener {
        override fun onMetricsCollected(executor: HttpRequestExecutor, request: HttpRequest, response: HttpResponse, metrics: HttpMetrics) {
            this@ApiChainTest.metrics += metrics
        }
    }

    /**
     * The base class calls this when it builds the API manager, so every request on the default
     * manager is measured.
     */
    override fun executor() = OkHttpRequestExecutor(context).apply { addMetricsListener(metricsListener) }

    /**
     * Returns the raw response object for any method name, so the tests can call methods they add
     * to the server.
     */
    private class Probe(method: String) : ApiRequest<JSONObject>(method) {
        override fun parseResponse(json: JSONObject): JSONObject = json.getJSONObject("response")
    }

    @Test
    fun okHttpExecutorRunsARequestAndReportsMetrics() {
        assertEquals(2, StickersGetFavoriteStickers().execute().size)
        // Exactly one metrics record for the one executed request.
        assertEquals(1, metrics.size)
        assertTrue(metrics[0].response >= 0)
    }

    @Test
    fun cronetExecutorRunsARequestThroughItsEngine() {
        val cronet = CronetHttpRequestExecutor(context, collectNetLog = false).apply { addMetricsListener(metricsListener) }
        // Replaces the manager the base class built, so this request goes through the Cronet
        // engine. Its metrics are not checked.
        ApiConfig.apiManager = ApiConfig.create(context, server.url, cronet)
        assertEquals(listOf(2, 3), StickersGetFavoriteStickers().execute().map { it.id })
    }

    @Test
    fun apiErrorReachesTheCallerAsExecutionException() {
        // With this token the server answers error 5, which the observable delivers as its error.
        // await blocks until the stream terminates.
        ApiConfig.accessToken = "revoked"
        Probe("friends.get").toObservable().test().await()
            .assertError { it is VKApiExecutionException && it.code == 5 }
    }

    @Test
    fun internalServerErrorIsRetried() {
        var calls = 0
        // calls is shared with the server's handler. The first call fails with error 10 and the
        // second succeeds, so passing with calls == 2 shows exactly one retry.
        server.method("test.flaky") { if (++calls == 1) throw ApiError(10, "Internal server error") else JSONObject().put("ok", 1) }
        assertEquals(1, Probe("test.flaky").execute().getInt("ok"))
        assertEquals(2, calls)
    }

    @Test
    fun hangingCallIsCancelledAfterItsTimeout() {
        // entered shows that the server is inside the handler, and release lets the handler return
        // once the test is done.
        val entered = CountDownLatch(1)
        val release = CountDownLatch(1)
        server.method("test.hang") {
            entered.countDown()
            release.await(30, TimeUnit.SECONDS)
            JSONObject()
        }
        // A 60 000 ms read timeout. The clock is later moved 61 s, one second past it.
        val executor = OkHttpRequestExecutor(context, readTimeoutMs = 60_000L)
        var error: Throwable? = null
        val caller = Thread {
            try {
                executor.execute(HttpRequest("${server.url}/method/test.hang"), CauseException()).close()
            } catch (e: IOException) {
                error = e
            }
        }
        caller.start()
        entered.await(10, TimeUnit.SECONDS)
        // Moves only the Robolectric clock. The join allows 10 s of real time, so the failure has
        // to come from the executor's timeout measured on this clock, not from real waiting.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        caller.join(10_000)
        // Releases the server handler so it does not stay blocked for up to 30 s after the test.
        release.countDown()
        assertTrue(error is IOException)
    }

    @Test
    fun webAuthNetworkFailureBecomesApiError() {
        // With the trampoline as the main scheduler, observeOnMainThread delivers on the calling
        // thread, so the test observer sees the error without the looper. The reset in finally
        // keeps the other tests unaffected.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // Binding port 0 picks a free port, and use closes the socket at once, so no socket of the
        // test listens there and the connection fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        try {
            WebAuthApiCommand("http://127.0.0.1:$closedPort/token").observeOnMainThread().test().await()
                .assertError {
                    // The network failure arrives as an API error with code -1, a localized
                    // message, and the err_text string as its detail.
                    it is VKApiExecutionException && it.code == -1 && it.hasLocalizedMessage && it.detailMessage == context.getString(R.string.err_text)
                }
        } finally {
            RxAndroidPlugins.reset()
        }
        // Runs any work still posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
