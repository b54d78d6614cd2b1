package com.vk.httpexecutor.api.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * Names the type of the active network ("WIFI", "MOBILE", ... or "NONE").
 */
class NetworkTypeDetector(private val context: Context) {

    /**
     * With no connectivity service or no active network, the type is "NONE".
     */
    @Suppress("DEPRECATION")
    fun detect(): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.typeName ?: "NONE"
    }
}

/**
 * Tells whether the phone is roaming.
 */
class RoamingDetector(private val context: Context) {

    /**
     * No connectivity service or no active network counts as not roaming.
     */
    @Suppress("DEPRECATION")
    fun isRoaming(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isRoaming ?: false
    }
}
