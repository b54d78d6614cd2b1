package com.vk.api.internal

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * Hides one of the notifications shown over the feed; [openLink] tells that it was opened first.
 */
class InternalHideNotificationRequest(openLink: Boolean, notificationId: Int) :
    ApiRequest<Boolean>("internal.hideUserNotification") {

    init {
        addIntParam("notification_id", notificationId)
        addIntParam("opened", if (openLink) 1 else 0)
    }

    override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
}
