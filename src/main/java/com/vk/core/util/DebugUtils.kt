package com.vk.core.util

import b.h.g.g.BuildInfo
import com.vk.log.L

/**
 * Marks code paths the app does not support yet: logged in release builds, thrown in debug builds.
 */
object DebugUtils {
    @JvmStatic
    fun notImplemented() {
        // Created in both builds, so the logged warning carries a stack trace.
        val error = UnsupportedOperationException("Not implemented")
        if (BuildInfo.isDebug()) throw error
        L.warn(error)
    }
}
