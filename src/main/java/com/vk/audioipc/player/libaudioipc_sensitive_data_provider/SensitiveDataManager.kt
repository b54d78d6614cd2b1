package com.vk.audioipc.player.libaudioipc_sensitive_data_provider

import android.content.Context

/** Reads from the package manager what the service needs to authorize a client. */
class SensitiveDataManager(private val context: Context, private val packageName: String) {

    /**
     * When the package manager knows no packages for uid, only this process's own uid falls back
     * to packageName; any other uid gets an empty list.
     */
    fun getPackagesForUid(uid: Int): List<String> =
        context.packageManager.getPackagesForUid(uid)?.toList() ?: listOf(packageName).filter { uid == android.os.Process.myUid() }
}
