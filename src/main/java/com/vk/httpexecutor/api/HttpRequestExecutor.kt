/*
 * Contract for one HTTP stack. Only execute and getName must be implemented. The net-log and file
 * methods default to doing nothing, returning null or returning false, so an executor overrides
 * only what it offers.
 */
package com.vk.httpexecutor.api

import com.vk.httpexecutor.api.exceptions.CauseException
import java.io.File

/**
 * Sends an [HttpRequest] over one HTTP stack and hands back its [HttpResponse].
 */
interface HttpRequestExecutor {

    /**
     * cause carries the caller's stack. ThrowableUtils.attachCause can add it to whatever error
     * the request fails with.
     */
    fun execute(request: HttpRequest, cause: CauseException): HttpResponse

    fun getName(): String

    fun prepare() {}

    fun collectFile(): File? = null

    fun exportFile(): File? = null

    fun currentFile(): File? = null

    /**
     * false unless an executor overrides it.
     */
    fun isSupported(): Boolean = false

    fun restartNetLog() {}

    fun getNetLogDirectory(): File? = null

    fun isNetLogActive(): Boolean = false

    fun startNetLog(): File? = null

    fun stopNetLog(): File? = null
}
