// Part of the API server stand-in (see ApiServer.kt): user and friends methods.
package com.vk.apiserver

import org.json.JSONArray
import org.json.JSONObject

object UsersModule : ApiModule {

    override fun register(server: ApiServer) {
        server.method("execute.getBirthdaysInfo") { call ->
            val ids = call.ints("user_ids")
            call.list("users").filterObjects { it.optInt("id") in ids }
        }
        server.method("execute.getRequestsAndRecommendations") { call ->
            val count = call.optInt("count", 20)
            val requests = call.list("friend_requests")
            val recommendations = call.list("friend_recommendations")
            val ids = (objects(requests) + objects(recommendations)).map { it.optInt("user_id") }.toSet()
            JSONObject()
                .put("requests", page(requests, count))
                .put("recommendations", page(recommendations, count))
                .put("profiles", call.list("users").filterObjects { it.optInt("id") in ids })
        }
    }

    private fun page(array: JSONArray, count: Int) = JSONObject()
        .put("count", array.length())
        .put("items", JSONArray(objects(array).take(count)))
}
