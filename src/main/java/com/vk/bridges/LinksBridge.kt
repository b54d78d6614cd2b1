package com.vk.bridges

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.vk.dto.common.actions.ActionOpenUrl

/**
 * Opens links of the app (profiles, packs, pages) or, failing that, in another app.
 */
interface LinksBridge {
    fun openUrl(context: Context, url: ActionOpenUrl, ref: String? = null)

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

/** The app's [LinksBridge]: links open on the app's screens, else in a browser. */
object LinksBridgeProvider {
    /**
     * Being a var, this can be replaced at run time. Callers that go through get() see the new
     * value; callers that kept the old one don't.
     */
    var bridge: LinksBridge = b.h.d.VkLinksBridge

    fun get(): LinksBridge = bridge
}
