package com.vk.api.base

import android.content.Context
import com.vk.api.internal.ApiManager
import com.vk.api.sdk.VKApiConfig
import com.vk.core.util.AppContextHolder
import com.vk.httpexecutor.api.HttpRequestExecutor
import com.vk.httpexecutor.okhttp.OkHttpRequestExecutor

/**
 * The app's API settings and its one [ApiManager]. The server's scheme and host come from the
 * "api.host" system property when it is set; tests point it at the local stand-in.
 */
object ApiConfig {

    private const val DEFAULT_HOST = "https://api.example.com"

    @JvmStatic
    var host: String = System.getProperty("api.host") ?: DEFAULT_HOST

    @JvmStatic
    var accessToken: String = ""

    @Volatile
    private var manager: ApiManager? = null

    @JvmStatic
    var apiManager: ApiManager?
        get() = manager ?: synchronized(this) {
            // Rechecked under the lock so only one manager is created; the volatile field makes it
            // visible to other threads.
            manager ?: create(AppContextHolder.context).also { manager = it }
        }
        set(value) {
            manager = value
        }

    @JvmStatic
    fun create(
        context: Context,
        host: String = this.host,
        executor: HttpRequestExecutor = OkHttpRequestExecutor(context)
    ): ApiManager = ApiManager(VKApiConfig(context, host.trimEnd('/'), executor, accessToken = { accessToken }))
}
