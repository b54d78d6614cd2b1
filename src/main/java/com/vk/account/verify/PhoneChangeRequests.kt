package com.vk.account.verify

import com.vk.api.base.ApiRequest
import com.vk.auth.api.models.ValidatePhoneResult
import org.json.JSONObject

/**
 * Asks the server to send a code to a new phone of the account; answers the code's session.
 */
class AccountValidatePhone(phone: String) : ApiRequest<ValidatePhoneResult>("account.validatePhone") {
    init {
        addParam("phone", phone)
    }

    override fun parseResponse(json: JSONObject) = json.getJSONObject("response").let {
        // validation_type falls back to "sms" and delay to 0; a missing sid throws.
        ValidatePhoneResult(it.getString("sid"), it.optString("validation_type", "sms"), it.optInt("delay"))
    }
}

/** Confirms the code of session [sid], which makes its phone the account's. */
class AccountConfirmPhone(sid: String, code: String) : ApiRequest<Boolean>("account.confirmPhone") {
    init {
        addParam("sid", sid)
        addParam("code", code)
    }

    /**
     * Only a response of exactly 1 counts as confirmed; a missing response is false.
     */
    override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
}
