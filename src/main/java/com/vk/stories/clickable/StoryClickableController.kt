package com.vk.stories.clickable

import b.h.g.g.BuildInfo

/**
 * Settings of the stories' tap areas.
 */
object StoryClickableController {

    /** In debuggable builds the tap areas are outlined where they are drawn. */
    fun isDebugMode() = BuildInfo.isDebug()
}
