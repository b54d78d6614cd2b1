/*
 * Forwards a video notification to the catalog bus as an item command, only for id 9, extras of
 * type "video" and both ids present; the type argument is not read.
 */
package com.vk.catalog2.core.events.common

import android.os.Bundle

import b.h.g.l.NotificationListener

import com.vk.catalog2.core.events.CatalogCommandsBus
import com.vk.catalog2.core.events.commands.ItemIdCommand
import com.vk.dto.common.VideoFile
import com.vk.navigation.NavigatorKeys

class VideoNotificationListener<T>(private val bus: CatalogCommandsBus) : NotificationListener<Bundle> {
    override fun onNotification(id: Int, type: Int, extras: Bundle?) {
        if (id == 9) {
            // Null extras give null here and fail the comparison, so the inner lines only run with
            // non-null extras.
            if (extras?.getString(NavigatorKeys.TYPE) == "video") {
                if (extras.containsKey(NavigatorKeys.VIDEO_ID) && extras.containsKey(NavigatorKeys.OWNER_ID)) {
                    val videoId = extras.getInt(NavigatorKeys.VIDEO_ID)
                    val oid = extras.getInt(NavigatorKeys.OWNER_ID)
                    val videoVideoFile = VideoFile.createVideoId(oid, videoId)
                    bus.post(ItemIdCommand(videoVideoFile))
                }
            }
        }
    }
}
