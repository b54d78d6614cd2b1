package com.vk.extensions

import android.content.Context
import com.vk.common.links.LinkProcessor
import com.vk.dto.common.actions.Action
import com.vk.dto.common.actions.ActionOpenUrl

/** Does what the button's action says: opens its link. */
fun Action.perform(context: Context) {
    if (this is ActionOpenUrl) LinkProcessor.openLink(context, url)
}
