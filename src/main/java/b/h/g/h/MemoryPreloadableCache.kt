/*
 * Holds one value from the subclass's load() in memory for ttlMs milliseconds and shares one
 * in-flight load between callers. getOrLoad and preload start a load only when the value is
 * missing or expired and no load is pending. A value or an error clears the pending observable.
 */
package b.h.g.h

import android.annotation.SuppressLint
import com.vk.log.L
import io.reactivex.Observable

abstract class MemoryPreloadableCache<T : Any>(private val ttlMs: Long) {
    private var cache: T? = null
    private var cacheTime = 0L
    private var observable: Observable<T>? = null

    private val isCacheValid: Boolean
        get() = cache != null && System.currentTimeMillis() - cacheTime < ttlMs

    abstract fun load(): Observable<T>

    @SuppressLint("CheckResult")
    private fun doLoad(): Observable<T> {
        observable = load()
                .doOnNext {
                    cache = it
                    cacheTime = System.currentTimeMillis()
                    observable = null
                }
                .doOnError { observable = null }
                .replay(1)
                .autoConnect()
        // Subscribing here makes autoConnect start the load even if the caller never subscribes;
        // replay(1) gives the last value to later subscribers.
        observable!!.subscribe({ }, { L.error(it) })
        return observable!!
    }

    fun clear() {
        cache = null
        cacheTime = 0
        observable = null
    }

    fun getOrLoad(): Observable<T> {
        return if (isCacheValid) {
            Observable.just(cache!!)
        } else {
            cache = null
            observable ?: doLoad()
        }
    }

    fun preload() {
        if (!isCacheValid && observable == null) {
            doLoad()
        }
    }
}
