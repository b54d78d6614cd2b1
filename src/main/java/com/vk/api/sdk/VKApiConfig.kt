package com.vk.api.sdk

import android.content.Context
import com.vk.httpexecutor.api.HttpRequestExecutor

/**
 * Where and how API calls go: the server's scheme and host, the HTTP executor and the values
 * sent with every method call.
 */
class VKApiConfig(
    val context: Context,
    val host: String,
    val httpExecutor: HttpRequestExecutor,
    val version: String = "5.123",
    val accessToken: () -> String = { "" },
    val lang: String = "ru",
    val deviceId: Lazy<String> = lazy { "" },
    val detectFrequentCalls: Lazy<Boolean> = lazy { false },
    val validationHandler: VKApiValidationHandler? = null
)

/**
 * Resolves a captcha or validation error so the call can be retried; returns false to give up.
 */
fun interface VKApiValidationHandler {
    // Consulted only for codes 14 and 17, and only while retries remain. Returning true runs the
    // chain again.
    fun handle(error: com.vk.api.sdk.exceptions.VKApiExecutionException): Boolean
}
