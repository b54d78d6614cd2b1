package com.vk.account.verify

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * Asks the server to send a code to a new phone of the account; answers the session id.
 */
class AccountValidatePhone(phone: String) : ApiRequest<String>("account.validatePhone") {
    init {
        addParam("phone", phone)
    }

    override fun parseResponse(json: JSONObject): String = json.getJSONObject("response").getString("sid")
}

/** Confirms the code of session [sid], which makes its phone the account's. */
class AccountConfirmPhone(sid: String, code: String) : ApiRequest<Boolean>("account.confirmPhone") {
    init {
        addParam("sid", sid)
        addParam("code", code)
    }

    override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
}
