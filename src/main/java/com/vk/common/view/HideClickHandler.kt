/*
 * This click handler hides the current notification of a UserNotificationView. It sends a hide
 * request with openLink false and shows a progress indicator. On success it calls the view's
 * onHideCallback with the notification captured at click time. Failures go to an error consumer
 * that does nothing.
 */
package com.vk.common.view

import android.view.View
import com.vk.api.internal.InternalHideNotificationRequest
import com.vk.core.extensions.withProgress
import com.vk.dto.common.data.UserNotification
import io.reactivex.functions.Consumer

internal class HideClickHandler(val view: UserNotificationView) : (View) -> Unit {

    private class HideResultConsumer constructor(private val handler: HideClickHandler,
                                                 private val notification: UserNotification) : Consumer<Boolean> {
        override fun accept(v: Boolean?) {
            handler.view.onHideCallback?.invoke(notification)
        }
    }

    private object HideErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

    override fun invoke(v: View) {
        // With no notification, the click does nothing.
        val notification = view.notification ?: return
        InternalHideNotificationRequest(false, notification.id)
                .toObservable()
                .withProgress(view.context)
                .subscribe(HideResultConsumer(this, notification), HideErrorConsumer)
    }
}
