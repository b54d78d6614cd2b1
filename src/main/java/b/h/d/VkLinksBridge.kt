/*
 * Routes link opening to shared handlers. Action URLs go through the ActionOpenUrl open extension
 * with the referrer, and raw URIs go to LinkProcessor as strings together with their extras.
 */
package b.h.d

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.vk.bridges.LinksBridge
import com.vk.common.links.LinkProcessor
import com.vk.dto.common.actions.ActionOpenUrl
import com.vk.extensions.open

object VkLinksBridge : LinksBridge {

    override fun openUrl(context: Context, url: ActionOpenUrl, ref: String?) {
        url.open(context, ref = ref)
    }

    override fun openUri(
        context: Context,
        uri: Uri,
        withAttention: Boolean,
        ref: String?,
        extras: Bundle?,
        onSuccess: () -> Unit,
        onFail: (Throwable) -> Unit,
        onDismiss: () -> Unit,
    ): Boolean {
        LinkProcessor.process(context, uri.toString(), extras)

        // The URI is reported as handled in every case, whatever LinkProcessor does with it.
        return true
    }
}
