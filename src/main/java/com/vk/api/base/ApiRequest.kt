package com.vk.api.base

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.core.concurrent.VkExecutors
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject

/**
 * The base of every API request: a method name, its parameters and the parser of its answer.
 * It runs through [ApiConfig.apiManager].
 */
abstract class ApiRequest<T>(private var method: String) {

    /**
     * Keeps parameters in insertion order; adding a name again replaces its value in place.
     */
    private val params = LinkedHashMap<String, String>()

    /**
     * Receives the whole answer object; subclasses read the "response" field themselves.
     */
    abstract fun parseResponse(json: JSONObject): T

    /** Error codes the caller handles itself. */
    open fun getSupportedErrors(): IntArray = IntArray(0)

    fun methodName(): String = method

    /**
     * Every later execute uses the new method name.
     */
    fun setMethod(method: String) {
        this.method = method
    }

    /**
     * Returns the live map; execute sends a copy taken at that moment.
     */
    fun params(): MutableMap<String, String> = params

    fun addParam(name: String, value: String) {
        params[name] = value
    }

    fun addStringParam(name: String, value: String) = addParam(name, value)

    fun addIntParam(name: String, value: Int) = addParam(name, value.toString())

    fun addLongParam(name: String, value: Long) = addParam(name, value.toString())

    /** Sends the request on the calling thread and returns its parsed answer. */
    fun execute(): T = ApiConfig.apiManager!!.execute(
        MethodCall(method, params.toMap()),
        VKApiResponseParser { parseResponse(JSONObject(it)) }
    )

    /** Sends the request on the IO scheduler when subscribed. */
    fun toObservable(): Observable<T> = Observable.fromCallable { execute() }.subscribeOn(VkExecutors.ioScheduler())

    /** Like [toObservable], with the answer delivered on the main thread. */
    fun toUiObservable(): Observable<T> = toObservable().observeOn(AndroidSchedulers.mainThread())
}
