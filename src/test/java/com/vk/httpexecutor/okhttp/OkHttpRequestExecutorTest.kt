/*
 * Checks that OkHttpRequestExecutor's read timeout does not cut off a response body that is still
 * streaming. A loopback server thread sends the headers and half of a 4-byte body, then blocks on
 * a latch. Meanwhile the test moves the Robolectric clock past the 60-second timeout and idles any
 * live auto-cancel-on-timeout loopers. Finally it releases the latch and expects the whole body.
 */
package com.vk.httpexecutor.okhttp

import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.exceptions.CauseException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class OkHttpRequestExecutorTest {

    @Test
    fun bodyStillArrivingAfterTheReadTimeoutIsReadWhole() {
        val rest = CountDownLatch(1)
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            thread {
                server.accept().use { socket ->
                    val request = socket.getInputStream().bufferedReader()
                    // Discards request lines until the blank line that ends the headers, or until
                    // the stream ends.
                    while (!request.readLine().isNullOrEmpty()) continue
                    val out = socket.getOutputStream()
                    // The header declares 4 bytes but only "ab" is sent, so the body is incomplete
                    // when the timeout passes.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nab".toByteArray())
                    out.flush()
                    rest.await(10, TimeUnit.SECONDS)
                    out.write("cd".toByteArray())
                    out.flush()
                }
            }
            val executor = OkHttpRequestExecutor(RuntimeEnvironment.getApplication(), readTimeoutMs = 60_000L)
            executor.execute(HttpRequest("http://127.0.0.1:${server.localPort}/"), CauseException()).use { response ->
                ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
                // Only live threads with this name are idled, which runs whatever timeout work
                // they have queued.
                ShadowLooper.getAllLoopers().filter { it.thread.name == "auto-cancel-on-timeout" && it.thread.isAlive }
                    .forEach { shadowOf(it).idle() }
                rest.countDown()
                // readBytes blocks until the server sends "cd" and closes the socket, so it
                // returns all 4 bytes.
                assertEquals("abcd", response.body.readBytes().toString(Charsets.UTF_8))
            }
        }
    }
}
