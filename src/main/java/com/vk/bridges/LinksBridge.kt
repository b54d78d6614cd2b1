package com.vk.bridges

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Opens links of the app (profiles, packs, pages) or, failing that, in another app.
 */
interface LinksBridge {
    fun openUri(
        context: Context,
        uri: Uri,
        withAttention: Boolean = false,
        ref: String? = null,
        extras: Bundle? = null,
        onSuccess: () -> Unit = {},
        onFail: (Throwable) -> Unit = {},
        onDismiss: () -> Unit = {},
    ): Boolean
}

/** The app's [LinksBridge]; until the app sets its own, links open in another app. */
object LinksBridgeProvider {
    var bridge: LinksBridge = object : LinksBridge {
        override fun openUri(
            context: Context, uri: Uri, withAttention: Boolean, ref: String?, extras: Bundle?,
            onSuccess: () -> Unit, onFail: (Throwable) -> Unit, onDismiss: () -> Unit
        ): Boolean = try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).putExtras(extras ?: Bundle()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            onSuccess()
            true
        } catch (e: RuntimeException) {
            onFail(e)
            false
        }
    }

    fun get(): LinksBridge = bridge
}
