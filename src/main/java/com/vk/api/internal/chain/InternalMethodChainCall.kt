/*
 * Sends one API method call and checks its answer. call adds lang, the current access token, the
 * device id when known and any captcha answer from args. It then sends the call with its version
 * and reports the time taken to the profiler. It throws when the body holds an error object;
 * otherwise the parser reads the body.
 */
package com.vk.api.internal.chain

import com.vk.api.internal.ApiManager
import com.vk.api.internal.okhttp.InternalOkHttpExecutor
import com.vk.api.internal.okhttp.InternalOkHttpMethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.chain.ChainArgs
import com.vk.api.sdk.chain.ChainCall
import com.vk.api.sdk.exceptions.VKApiExecutionException
import org.json.JSONObject

/**
 * Sends a method call with the values every call carries and turns an error answer into
 * [VKApiExecutionException].
 */
class InternalMethodChainCall<T>(
    private val apiManager: ApiManager,
    private val executor: InternalOkHttpExecutor,
    private val callBuilder: InternalOkHttpMethodCall.Builder,
    private val deviceId: String,
    private val lang: String,
    private val parser: VKApiResponseParser<T>
) : ChainCall<T>(apiManager) {

    override fun call(args: ChainArgs): T? {
        val config = apiManager.config
        // The token is read from config on every call, so a changed token applies to the next
        // attempt.
        val extra = mutableMapOf("lang" to lang, "access_token" to config.accessToken())
        if (deviceId.isNotEmpty()) extra["device_id"] = deviceId
        args.captchaSid?.let { extra["captcha_sid"] = it }
        args.captchaKey?.let { extra["captcha_key"] = it }
        val call = callBuilder.build(extra)
        val start = System.nanoTime()
        val body = executor.executeMethod(call.method, call.args + ("v" to (call.version ?: config.version)))
        apiManager.profiler?.onMethodExecuted(call.method, (System.nanoTime() - start) / 1_000_000)
        JSONObject(body).optJSONObject("error")?.let { error ->
            val localized = error.optString("error_text")
            throw VKApiExecutionException(
                error.optInt("error_code"),
                call.method,
                localized.isNotEmpty(),
                localized.ifEmpty { error.optString("error_msg") }
            )
        }
        return parser.parse(body)
    }
}
