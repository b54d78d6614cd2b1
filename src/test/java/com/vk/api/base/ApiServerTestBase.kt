package com.vk.api.base

import org.robolectric.RuntimeEnvironment
import com.vk.apiserver.ApiServer
import com.vk.httpexecutor.api.HttpRequestExecutor
import com.vk.httpexecutor.okhttp.OkHttpRequestExecutor
import org.junit.After
import org.junit.Before

/**
 * Starts the API server stand-in on a free port of 127.0.0.1 and points the app's API at it.
 */
abstract class ApiServerTestBase {

    protected lateinit var server: ApiServer

    protected val context get() = RuntimeEnvironment.getApplication()

    /**
     * Open so subclasses can swap the transport or attach listeners. It is called after the server
     * exists, inside startServer.
     */
    protected open fun executor(): HttpRequestExecutor = OkHttpRequestExecutor(context)

    @Before
    fun startServer() {
        // A new server per test, so data changed by one test never reaches another.
        server = ApiServer()
        ApiConfig.accessToken = "token"
        ApiConfig.apiManager = ApiConfig.create(context, server.url, executor())
    }

    @After
    fun stopServer() {
        server.close()
        // Cleared after close so no manager keeps pointing at the stopped server.
        ApiConfig.apiManager = null
    }
}
