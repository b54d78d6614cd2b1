// Stand-in for the app's API server, which can't be had: a small HTTP server on 127.0.0.1 that
// speaks the API's wire form and keeps its data in memory, loaded from api-data.json beside it.
package com.vk.apiserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Answers POST (or GET) /method/{name} with form parameters by a JSON body holding `response`,
 * or `error` {error_code, error_msg}. Each method is one [ApiMethod] of a module in [MODULES].
 */
class ApiServer(dataFile: File = File(System.getProperty("api.data", DEFAULT_DATA))) : Closeable {

    /** The server's data; handlers read and change it. */
    val data = JSONObject(dataFile.readText())

    private val methods = mutableMapOf<String, ApiMethod>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Scheme, host and port to give the app as its API host. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        MODULES.forEach { it.register(this) }
        server.createContext("/method/") { exchange -> answer(exchange) }
        server.start()
    }

    fun method(name: String, handler: ApiMethod) {
        check(methods.put(name, handler) == null) { "API method $name is registered twice" }
    }

    private fun answer(exchange: HttpExchange) {
        val name = exchange.requestURI.path.removePrefix("/method/")
        val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = parseForm(exchange.requestURI.rawQuery) + parseForm(form)
        val body = try {
            val handler = methods[name] ?: throw ApiError(3, "Unknown method passed")
            val result = synchronized(data) { handler.call(ApiCall(params, data)) }
            JSONObject().put("response", result ?: JSONObject.NULL)
        } catch (e: ApiError) {
            error(e.code, e.message)
        } catch (e: Exception) {
            error(10, "Internal server error: $e")
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun error(code: Int, message: String?) =
        JSONObject().put("error", JSONObject().put("error_code", code).put("error_msg", message))

    private fun parseForm(form: String?): Map<String, String> =
        form.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore('=')
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    override fun close() = server.stop(0)

    companion object {
        const val DEFAULT_DATA = "stubs/com/vk/apiserver/api-data.json"

        /** Every module of methods the server answers. */
        val MODULES: List<ApiModule> = listOf(UsersModule, WallModule, StoriesModule, StickersModule, CommunityModule, DocsModule, CatalogModule, ImMessagesModule, DiscoverModule, FaveModule, AuthModule, AccountModule, PhotosModule, MediaCatalogModule)
    }
}

/** One API method. Its return value is the `response`. */
fun interface ApiMethod {
    fun call(call: ApiCall): Any?
}

/** A group of methods that registers itself with [ApiServer.method]. */
interface ApiModule {
    fun register(server: ApiServer)
}

/** An error answer of the API. */
class ApiError(val code: Int, message: String) : Exception(message)

/** The parameters of one call and the server's data. */
class ApiCall(val params: Map<String, String>, val data: JSONObject) {

    /** The user of the call's `access_token`, as the data's `auth_tokens` hold it; a call without a known token is refused. */
    val caller: Int by lazy {
        list("auth_tokens").filterObjects { it.optString("access_token") == params["access_token"] }.optJSONObject(0)?.optInt("user_id")
            ?: throw ApiError(5, "User authorization failed: no access_token passed or it is invalid")
    }

    fun string(name: String): String = params[name] ?: throw badParam(name)

    fun int(name: String): Int = string(name).toIntOrNull() ?: throw badParam(name)

    fun optInt(name: String, fallback: Int): Int = params[name]?.let { it.toIntOrNull() ?: throw badParam(name) } ?: fallback

    fun ints(name: String): List<Int> = string(name).split(',').map { it.trim().toIntOrNull() ?: throw badParam(name) }

    fun list(name: String): JSONArray = data.optJSONArray(name) ?: JSONArray().also { data.put(name, it) }

    /** The ids of [userId]'s friends, as the data's `friends` hold them. */
    fun friends(userId: Int): List<Int> =
        data.optJSONObject("friends")?.optJSONArray(userId.toString())?.let { ids -> (0 until ids.length()).map { ids.getInt(it) } }.orEmpty()

    private fun badParam(name: String) =
        ApiError(100, "One of the parameters specified was missing or invalid: $name")
}

/** The objects of [array], in order. */
fun objects(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }

/** The objects of [array] that [predicate] accepts. */
fun JSONArray.filterObjects(predicate: (JSONObject) -> Boolean): JSONArray {
    val result = JSONArray()
    for (i in 0 until length()) optJSONObject(i)?.takeIf(predicate)?.let { result.put(it) }
    return result
}

/** Removes the objects that [predicate] accepts; returns how many were removed. */
fun JSONArray.removeObjects(predicate: (JSONObject) -> Boolean): Int {
    var removed = 0
    for (i in length() - 1 downTo 0) if (optJSONObject(i)?.let(predicate) == true) {
        remove(i)
        removed++
    }
    return removed
}
