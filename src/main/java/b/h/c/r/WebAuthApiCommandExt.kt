/*
 * Runs a WebAuthApiCommand as an RxJava Observable. observeOnMainThread does the work on the IO
 * scheduler and delivers results on the Android main thread. The private toObservable executes the
 * command once per subscription and emits its single answer. I/O failures are logged and replaced
 * by a VKApiExecutionException with a localized error text, so subscribers get the same exception
 * type for API and I/O failures.
 */
@file:JvmName("WebAuthApiCommandExt")

package b.h.c.r

import com.vk.api.base.ApiConfig
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.api.commands.WebAuthApiCommand
import com.vk.auth.api.models.WebAuthAnswer
import com.vk.core.concurrent.VkExecutors
import com.vk.core.util.AppContextHolder
import com.vk.log.L
import com.vtosters.lite.api.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.IOException

fun WebAuthApiCommand.observeOnMainThread(): Observable<WebAuthAnswer> {
    return this
        .toObservable()
        .subscribeOn(VkExecutors.ioScheduler())
        .observeOn(AndroidSchedulers.mainThread())
}

private fun WebAuthApiCommand.toObservable(): Observable<WebAuthAnswer> {
    return Observable.create<WebAuthAnswer> { emitter ->
        try {
            val result = try {
                // If apiManager is null, the !! throws, and the outer catch passes that error to
                // onError.
                this@toObservable.execute(ApiConfig.apiManager!!)
            } catch (e: VKApiExecutionException) {
                throw e
            } catch (e: IOException) {
                L.error(e)
                val bundledContext = AppContextHolder.context
                val errorText = bundledContext.getString(R.string.err_text)
                throw VKApiExecutionException(-1, "", true, errorText)
            }
            if (!emitter.isDisposed) {
                emitter.onNext(result)
                emitter.onComplete()
            }
        } catch (e: Throwable) {
            emitter.onError(e)
        } finally {
            // Clears the current thread's interrupted status after every run, so it is not left
            // set on the scheduler thread.
            Thread.interrupted()
        }
    }
}
