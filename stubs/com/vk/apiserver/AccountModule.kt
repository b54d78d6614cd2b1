// Part of the API server stand-in (see ApiServer.kt): the change of the account's phone. The
// account is the data's "account" object; each code sent is a "phone_sessions" entry {sid, phone,
// code}, as an SMS would carry it; a number is busy when a "users" entry has it as "phone".
// Identity cards are the "identity_cards" list {id, type, label, data, country_id}, at most "identity_limits"
// of each type; cards sent to an app go to "identity_shared" {app_id, card_ids}.
package com.vk.apiserver

import org.json.JSONObject

object AccountModule : ApiModule {

    private val phonePattern = Regex("\\+\\d{10,15}")

    override fun register(server: ApiServer) {
        server.method("account.validatePhone") { call ->
            val phone = call.string("phone").replace(" ", "")
            if (!phonePattern.matches(phone)) throw ApiError(1000, "Invalid phone number")
            if (call.list("users").filterObjects { it.optString("phone") == phone }.length() > 0) {
                throw ApiError(1004, "This phone number is already used by another user")
            }
            val sessions = call.list("phone_sessions")
            val sid = "phone${sessions.length() + 1}"
            // The count is read before the put, so the first session, "phone1", gets code 10000
            // and the second gets 17919. The real service sends its code by SMS.
            sessions.put(JSONObject().put("sid", sid).put("phone", phone).put("code", (10000 + sessions.length() * 7919 % 90000).toString()))
            JSONObject().put("sid", sid)
        }
        server.method("account.confirmPhone") { call ->
            val session = call.list("phone_sessions").filterObjects { it.optString("sid") == call.string("sid") }.optJSONObject(0)
                ?: throw ApiError(1112, "The session has expired, start again")
            if (session.optString("code") != call.string("code")) throw ApiError(1110, "Incorrect code")
            account(call).put("phone", session.getString("phone"))
            1
        }
        identityMethods(server)
    }

    private fun identityMethods(server: ApiServer) {
        server.method("identity.getCards") { call ->
            JSONObject().put("items", call.list("identity_cards")).put("limits", limits(call))
        }
        server.method("identity.saveCard") { call ->
            val type = call.string("type")
            val cards = call.list("identity_cards")
            val limit = limits(call).optInt(type, -1)
            if (limit < 0) throw ApiError(100, "One of the parameters specified was missing or invalid: type")
            if (cards.filterObjects { it.optString("type") == type }.length() >= limit) throw ApiError(1205, "Too many cards of this type")
            val id = (0 until cards.length()).maxOfOrNull { cards.getJSONObject(it).optInt("id") }?.plus(1) ?: 1
            cards.put(JSONObject().put("id", id).put("type", type).put("label", call.string("label")).put("data", call.string("data"))
                .put("country_id", call.optInt("country_id", 0)))
            JSONObject().put("id", id)
        }
        server.method("identity.sendCards") { call ->
            val ids = call.ints("card_ids")
            if (call.list("identity_cards").filterObjects { it.optInt("id") in ids }.length() != ids.size) {
                throw ApiError(100, "One of the parameters specified was missing or invalid: card_ids")
            }
            call.list("identity_shared").put(JSONObject().put("app_id", call.int("app_id")).put("card_ids", ids.joinToString(",")))
            1
        }
    }

    private fun limits(call: ApiCall): JSONObject = call.data.optJSONObject("identity_limits")
        ?: JSONObject().put("phone", 3).put("email", 3).put("address", 5).also { call.data.put("identity_limits", it) }

    fun account(call: ApiCall): JSONObject = call.data.optJSONObject("account") ?: JSONObject().also { call.data.put("account", it) }
}
