/*
 * Runnable that cancels its single OkHttp call whenever a Handler runs it.
 */
package com.vk.httpexecutor.okhttp.interceptors

import okhttp3.Call

internal class CancelCallRunnable(private val call: Call) : Runnable {
    override fun run() {
        call.cancel()
    }
}
