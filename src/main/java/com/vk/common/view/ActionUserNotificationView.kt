/*
 * A horizontal, clickable card shows a user notification's image, title, message and button text.
 * It also offers a close control and a button that opens the notification's link. Assigning
 * notification fills the child views or clears them. Both the close control and the button send a
 * hide request with a progress indicator. On success, onHideCallback receives the notification
 * that was shown when the request was sent, and errors are ignored.
 */
package com.vk.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.api.internal.InternalHideNotificationRequest
import com.vk.common.links.LinkProcessor
import com.vk.core.extensions.withProgress
import com.vk.core.util.Screen
import com.vk.core.util.drawableFromAttr
import com.vk.dto.common.data.UserNotification
import com.vk.extensions.findViewWithClick
import com.vk.imageloader.view.VKImageView
import io.reactivex.functions.Consumer

class ActionUserNotificationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var notification: UserNotification? = null
        set(value) {
            // Assigning a value equal by == skips reloading the image and resetting the texts.
            if (value == field) return
            field = value
            if (value == null) {
                imageView?.clear()
                nameView?.text = ""
                textView?.text = ""
            } else {
                // The image is chosen for a 64dp size converted to pixels. It may be null, so load
                // then gets a null URL.
                val img = value.getImage(Screen.dp(64))
                imageView?.load(img?.sourceUrl)
                nameView?.text = value.title
                textView?.text = value.message
                bodyView?.text = value.buttonText
            }
        }

    var onHideCallback: ((UserNotification) -> Unit)? = null

    private var imageView: VKImageView? = null
    private var nameView: TextView? = null
    private var textView: TextView? = null
    private var bodyView: TextView? = null

    init {
        background = context.drawableFromAttr(R.attr.selectableItemBackground)
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(2131559885, this)

        // The child views are looked up once, right after inflation, so the setter can reach them
        // afterwards.
        imageView = findViewWithClick(R.id.image)
        nameView = findViewWithClick(R.id.name)
        textView = findViewWithClick(R.id.text)

        // The close control hides the notification with openLink false, meaning no link was
        // followed.
        findViewWithClick<View>(R.id.close) {
            hideNotification(false)
        }
        // If the notification has no buttonLink, a tap does nothing.
        bodyView = findViewWithClick(R.id.body) {
            notification?.let { notification->
                val action = notification.buttonLink
                if (action != null) {
                    LinkProcessor.openLink(context, action)
                    // After the link opens, hiding runs 150 ms later with openLink true.
                    postDelayed({ hideNotification(true) }, 150L)
                }
            }
        }
    }

    private fun hideNotification(openLink: Boolean) {
        // The notification is captured now, so the callback reports this one even if the property
        // changes before the response arrives.
        val n = notification ?: return
        InternalHideNotificationRequest(openLink, n.id)
                .toObservable()
                .withProgress(context)
                .subscribe(HideCallbackConsumer(n, this), Consumer<Throwable> { })
    }

    /**
     * The consumer holds the view and the notification until the request emits.
     */
    private class HideCallbackConsumer(private val notification: UserNotification, private val view: ActionUserNotificationView) : Consumer<Boolean> {
        override fun accept(t: Boolean?) {
            view.onHideCallback?.invoke(notification)
        }
    }
}
