package com.vk.core.network

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The app's shared OkHttp client for plain downloads, and the network settings.
 */
object Network {

    /**
     * Built on first use and then shared, so all plain downloads reuse one connection pool. Both
     * timeouts are 30 seconds.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Volatile so that a config set on one thread is seen by readers on other threads without
     * locking.
     */
    @Volatile
    private var config = NetworkConfig()

    @JvmStatic
    fun client(): OkHttpClient = client

    @JvmStatic
    fun getConfig(): NetworkConfig = config

    @JvmStatic
    fun setConfig(config: NetworkConfig) {
        this.config = config
    }
}

/**
 * Network settings; [skipAway] opens outside links directly instead of through the redirect page.
 */
class NetworkConfig(private val skipAway: Boolean = false) {
    fun shouldSkipAway(): Boolean = skipAway
}

/**
 * The time that requests are stamped with, in milliseconds.
 */
object TimeProvider {

    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
