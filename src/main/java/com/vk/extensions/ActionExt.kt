package com.vk.extensions

import android.content.Context
import android.os.Bundle
import com.vk.common.links.LinkProcessor
import com.vk.dto.common.actions.Action
import com.vk.dto.common.actions.ActionOpenUrl

/** Opens the action's link in the app, or in a browser when no screen takes it. */
fun ActionOpenUrl.open(context: Context, ref: String? = null): Boolean =
    LinkProcessor.process(context, url, ref?.let { Bundle().apply { putString("ref", it) } })

/** Does what the button's action says: opens its link. */
fun Action.perform(context: Context) {
    // Any other kind of action is ignored. The link opens with no ref bundle.
    if (this is ActionOpenUrl) open(context)
}
