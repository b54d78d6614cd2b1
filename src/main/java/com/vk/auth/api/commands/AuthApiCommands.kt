package com.vk.auth.api.commands

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import com.vk.auth.api.models.AuthResult
import com.vk.auth.api.models.ConfirmPhoneResponse
import com.vk.auth.api.models.ValidatePhoneResult
import org.json.JSONObject

/**
 * One auth method call whose `response` [parse] reads.
 */
abstract class AuthApiCommand<T>(private val method: String) : ApiCommand<T>() {

    protected abstract val params: Map<String, String?>

    protected abstract fun parse(response: JSONObject): T

    override fun onExecute(manager: VKApiManager): T {
        // Null values are dropped, so an optional parameter such as sid is left out rather than
        // sent empty.
        val args = params.filterValues { it != null }.mapValues { it.value!! }
        // parse gets the whole answer object, so each command reads its own response field.
        return manager.execute(MethodCall(method, args), VKApiResponseParser { parse(JSONObject(it)) })
    }
}

/**
 * Whether [phone] is a number the server can send a code to.
 */
class CheckPhoneCommand(private val phone: String) : AuthApiCommand<Boolean>("auth.checkPhone") {
    override val params get() = mapOf("phone" to phone)
    /**
     * Any response other than 1, a missing one too, reads as false.
     */
    override fun parse(response: JSONObject) = response.optInt("response") == 1
}

/**
 * Asks the server to send a code to [phone]; with a [sid] sends it again, by a call when [autoCall].
 */
class ValidatePhoneCommand(
    private val sid: String?,
    private val phone: String,
    private val autoCall: Boolean
) : AuthApiCommand<ValidatePhoneResult>("auth.validatePhone") {
    /**
     * voice is "1" only when autoCall; a null sid is left out, asking for a fresh session.
     */
    override val params get() = mapOf("sid" to sid, "phone" to phone, "voice" to if (autoCall) "1" else "0")
    override fun parse(response: JSONObject) = response.getJSONObject("response").let {
        // A missing delay reads as 0.
        ValidatePhoneResult(it.getString("sid"), it.getString("validation_type"), it.optInt("delay"))
    }
}

/**
 * Confirms the [code] sent to [phone] in session [sid].
 */
class ValidatePhoneConfirmCommand(
    private val phone: String,
    private val sid: String,
    private val code: String
) : AuthApiCommand<ConfirmPhoneResponse>("auth.validatePhoneConfirm") {
    override val params get() = mapOf("phone" to phone, "sid" to sid, "code" to code)
    override fun parse(response: JSONObject) = ConfirmPhoneResponse(response.getJSONObject("response").getString("sid"))
}

/**
 * Signs in by a login, or signs up in a confirmed session when [params] hold a sid.
 */
class AuthorizeCommand(method: String, override val params: Map<String, String?>) : AuthApiCommand<AuthResult>(method) {
    override fun parse(response: JSONObject) = response.getJSONObject("response").let {
        AuthResult(it.getString("access_token"), it.getInt("user_id"))
    }
}

/**
 * Any other auth method whose `response` [read] turns into the result.
 */
class ReadCommand<T>(method: String, override val params: Map<String, String?>, private val read: (Any) -> T) : AuthApiCommand<T>(method) {
    /**
     * read gets the raw response value: a JSONObject, JSONArray or plain value, as the method
     * answers; a missing response throws.
     */
    override fun parse(response: JSONObject) = read(response.get("response"))
}
