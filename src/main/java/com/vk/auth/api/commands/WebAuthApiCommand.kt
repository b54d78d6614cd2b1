package com.vk.auth.api.commands

import com.vk.api.internal.okhttp.InternalOkHttpExecutor
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.internal.ApiCommand
import com.vk.auth.api.VKWebAuthException
import com.vk.auth.api.models.WebAuthAnswer
import org.json.JSONObject

/**
 * Signs in through the web sign-in endpoint at [url] and reads the credentials it answers with.
 */
class WebAuthApiCommand(private val url: String) : ApiCommand<WebAuthAnswer>() {

    override fun onExecute(manager: VKApiManager): WebAuthAnswer {
        // The manager's executor must be an InternalOkHttpExecutor, or this cast throws.
        val json = JSONObject((manager.executor as InternalOkHttpExecutor).get(url))
        // An error field wins over any token in the same answer.
        if (json.has("error")) {
            throw VKWebAuthException(json.getString("error"), json.optString("error_description"))
        }
        // user_id reads as 0 and secret as null when absent.
        return WebAuthAnswer(json.getString("access_token"), json.optInt("user_id"), json.optString("secret", null))
    }
}
