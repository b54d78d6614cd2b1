/*
 * Bundle keys under which screens put and read shared arguments, such as the referrer, ids and
 * title.
 */
package com.vk.navigation

/**
 * Argument keys that screens share.
 */
object NavigatorKeys {
    const val REFERRER = "ref"
    const val VIEW_MODE = "view_mode"
    const val TYPE = "type"
    const val ID = "id"
    const val OWNER_ID = "owner_id"
    const val VIDEO_ID = "video_id"
    const val SECTION = "section"
    const val TITLE = "title"
}
