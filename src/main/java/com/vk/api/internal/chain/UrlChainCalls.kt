/*
 * Last links of chains that do not go through API methods. HttpUrlChainCall and LongPollChainCall
 * GET their url through the executor and hand the body to the parser. PingChainCall reports
 * whether the server answers. ResumableUploadChainCall passes the file and progress listener to
 * the executor's upload. None of them reads args, so captcha values have no effect here.
 */
package com.vk.api.internal.chain

import com.vk.api.internal.HttpUrlCall
import com.vk.api.internal.LongPollCall
import com.vk.api.internal.PingCall
import com.vk.api.internal.ResumableUploadCall
import com.vk.api.internal.ResumableUploadResult
import com.vk.api.internal.okhttp.InternalOkHttpExecutor
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiProgressListener
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.chain.ChainArgs
import com.vk.api.sdk.chain.ChainCall

/**
 * GETs a url and parses its body.
 */
class HttpUrlChainCall<T>(
    manager: VKApiManager,
    private val executor: InternalOkHttpExecutor,
    private val call: HttpUrlCall,
    private val parser: VKApiResponseParser<T>
) : ChainCall<T>(manager) {
    override fun call(args: ChainArgs): T? = parser.parse(executor.get(call.url))
}

/**
 * Waits for one answer of a long-poll server and parses it.
 */
class LongPollChainCall<T>(
    manager: VKApiManager,
    private val executor: InternalOkHttpExecutor,
    private val call: LongPollCall,
    private val parser: VKApiResponseParser<T>
) : ChainCall<T>(manager) {
    override fun call(args: ChainArgs): T? = parser.parse(executor.get(call.url))
}

/**
 * Tells whether the API server answers.
 */
class PingChainCall(manager: VKApiManager, private val call: PingCall) : ChainCall<Boolean>(manager) {
    /**
     * This uses the manager's executor rather than one passed in, and casts it. That executor must
     * be an InternalOkHttpExecutor, or the cast throws ClassCastException.
     */
    override fun call(args: ChainArgs): Boolean = (manager.executor as InternalOkHttpExecutor).ping()
}

/**
 * Sends a file in chunks.
 */
class ResumableUploadChainCall(
    manager: VKApiManager,
    private val executor: InternalOkHttpExecutor,
    private val call: ResumableUploadCall,
    private val listener: VKApiProgressListener
) : ChainCall<ResumableUploadResult>(manager) {
    override fun call(args: ChainArgs): ResumableUploadResult = executor.upload(call, listener)
}
