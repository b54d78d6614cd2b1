// Part of the API server stand-in (see ApiServer.kt): phone check and validation by a code it
// sends, age limits, countries, sign-up and sign-in with a login, which issue access tokens;
// friends lists for the contacts sync.
package com.vk.apiserver

import org.json.JSONObject
import java.security.SecureRandom

object AuthModule : ApiModule {

    private val random = SecureRandom()

    override fun register(server: ApiServer) {
        server.method("auth.checkPhone") { call -> if (PHONE.matches(call.string("phone"))) 1 else 0 }
        server.method("auth.validatePhone") { call ->
            val phone = call.string("phone")
            val session = call.params["sid"]?.let { session(call, it) }
                ?: JSONObject().put("sid", "sid${random.nextInt(Int.MAX_VALUE)}").put("phone", phone).put("sent", 0)
                    .also { call.list("auth_sessions").put(it) }
            val sent = session.getInt("sent") + 1
            if (sent > MAX_SENDS) throw ApiError(1112, "Too many attempts, try later")
            // No SMS or call goes out here, unlike the real service, which sends the code to the
            // phone. The code is only kept in the session in the data's auth_sessions, where a
            // test can read it. The voice flag changes nothing but the validation_type in the
            // reply.
            session.put("sent", sent).put("code", (100000 + random.nextInt(900000)).toString())
            JSONObject().put("sid", session.getString("sid")).put("delay", call.data.optInt("auth_code_delay", 60))
                .put("validation_type", if (call.optInt("voice", 0) == 1) "call" else "sms")
        }
        server.method("auth.validatePhoneConfirm") { call ->
            val session = session(call, call.string("sid")) ?: throw invalidSession()
            if (session.getString("code") != call.string("code")) throw ApiError(1110, "Incorrect code")
            session.put("confirmed", true)
            JSONObject().put("sid", session.getString("sid"))
        }
        server.method("auth.getAgeLimits") { call -> call.data.getJSONObject("auth_age_limits") }
        server.method("database.getCountries") { call ->
            val items = call.list("auth_countries")
            JSONObject().put("count", items.length()).put("items", items)
        }
        server.method("auth.signup") { call ->
            val session = session(call, call.string("sid"))?.takeIf { it.optBoolean("confirmed") } ?: throw invalidSession()
            val users = call.list("users")
            val id = (0 until users.length()).maxOfOrNull { users.getJSONObject(it).optInt("id") }?.plus(1) ?: 1
            users.put(JSONObject().put("id", id).put("first_name", call.params["first_name"].orEmpty())
                .put("last_name", call.params["last_name"].orEmpty()).put("bdate", call.string("birthday")))
            call.list("auth_logins").put(JSONObject().put("username", session.getString("phone"))
                .put("password", call.params["password"].orEmpty()).put("user_id", id))
            token(call, id)
        }
        server.method("auth.signIn") { call ->
            val login = call.list("auth_logins").filterObjects {
                it.optString("username") == call.string("username") && it.optString("password") == call.string("password")
            }.optJSONObject(0) ?: throw ApiError(1105, "Invalid login or password")
            token(call, login.getInt("user_id"))
        }
    }

    private fun session(call: ApiCall, sid: String): JSONObject? =
        call.list("auth_sessions").filterObjects { it.optString("sid") == sid }.optJSONObject(0)

    private fun token(call: ApiCall, userId: Int): JSONObject {
        val token = "token${random.nextLong().toULong()}"
        call.list("auth_tokens").put(JSONObject().put("access_token", token).put("user_id", userId))
        return JSONObject().put("user_id", userId).put("access_token", token)
    }

    private fun invalidSession() = ApiError(15, "Access denied: invalid session")

    private val PHONE = Regex("\\+\\d{10,15}")
    private const val MAX_SENDS = 3
}
