package com.vk.log

import android.util.Log

/**
 * The app's log: each call joins its arguments into one line; a Throwable among them adds its trace.
 */
object L {

    private const val TAG = "vk"

    @JvmStatic
    fun d(vararg args: Any?) = write(Log.DEBUG, args)

    @JvmStatic
    fun debug(vararg args: Any?) = write(Log.DEBUG, args)

    @JvmStatic
    fun warn(vararg args: Any?) = write(Log.WARN, args)

    @JvmStatic
    fun e(vararg args: Any?) = write(Log.ERROR, args)

    @JvmStatic
    fun error(vararg args: Any?) = write(Log.ERROR, args)

    private fun write(priority: Int, args: Array<out Any?>) {
        // Arguments are joined by spaces. Null prints as "null", and a Throwable prints as its
        // full stack trace.
        val message = args.joinToString(" ") { if (it is Throwable) Log.getStackTraceString(it) else it.toString() }
        Log.println(priority, TAG, message)
    }
}
