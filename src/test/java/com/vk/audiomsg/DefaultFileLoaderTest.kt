/*
 * Tests DefaultFileLoader against a local HTTP server. One test starts two concurrent loads of the
 * same URI while the server holds its reply, then checks that both get the same file and that a
 * third load makes no new request. The other test loads a file URI directly and checks that an
 * HTTP 404 reaches onLoadError.
 */
package com.vk.audiomsg

import android.net.Uri
import b.h.j.a.FileCacheManager
import com.sun.net.httpserver.HttpServer
import com.vk.audio.AudioMsgLoader
import com.vk.audiomsg.player.fileloader.impl.DefaultFileLoader
import com.vk.audiomsg.player.fileloader.impl.LoadEventListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class DefaultFileLoaderTest {

    private val hits = AtomicInteger()
    /**
     * The /msg.ogg handler blocks on this latch, so the reply waits until the test releases it.
     */
    private val release = CountDownLatch(1)
    /**
     * Port 0 lets the system pick a free port, and a cached pool keeps a blocked handler from
     * stalling other requests.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/msg.ogg") { exchange ->
            hits.incrementAndGet()
            release.await()
            val body = "voice".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // Answers 404 with a length of -1, which means no body.
        createContext("/missing.ogg") { exchange ->
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        executor = Executors.newCachedThreadPool()
        start()
    }
    private val cacheDir = File(RuntimeEnvironment.getApplication().cacheDir, "audio_msg")
    private val errors = mutableListOf<Uri>()
    private val loader = DefaultFileLoader(FileCacheManager(cacheDir), Executors.newCachedThreadPool(), object : LoadEventListener {
        override fun onLoadSuccess(uri: Uri, file: File, result: AudioMsgLoader.Result) {}
        override fun onLoadError(uri: Uri, error: Throwable) {
            errors += uri
        }
    })

    @After
    fun tearDown() {
        server.stop(0)
    }

    private fun uri(path: String) = Uri.parse("http://127.0.0.1:${server.address.port}$path")

    @Test
    fun downloadsOnceForSeveralWaitersAndCaches() {
        val results = Array<File?>(2) { null }
        val waiters = (0..1).map { i -> Thread { results[i] = loader.load(uri("/msg.ogg")) }.apply { start() } }
        // Spins until the server has the first request, then lets it answer.
        while (hits.get() == 0) Thread.yield()
        release.countDown()
        waiters.forEach { it.join() }
        assertEquals(results[0], results[1])
        assertEquals("voice", results[0]!!.readText())
        assertEquals("voice", loader.load(uri("/msg.ogg")).readText())
        // One hit in total: the second concurrent load and the later load were served without
        // another request.
        assertEquals(1, hits.get())
    }

    @Test
    fun readsFileUrlsAndReportsHttpErrors() {
        // The local file lies beside the cache directory, not inside it.
        val source = File(cacheDir.parentFile, "local.ogg").apply { writeText("local") }
        assertEquals("local", loader.load(Uri.fromFile(source)).readText())
        // Whether or not load throws here, any exception thrown must wrap an IOException, and the
        // failure must reach onLoadError.
        try {
            loader.load(uri("/missing.ogg"))
        } catch (e: Exception) {
            assertTrue(e.cause is IOException)
        }
        assertEquals(listOf(uri("/missing.ogg")), errors)
        assertEquals(1, cacheDir.listFiles()!!.size)
    }
}
