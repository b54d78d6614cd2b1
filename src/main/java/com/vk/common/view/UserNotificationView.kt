/*
 * Inflates a notification layout and hides its body part. It shows a UserNotification's title and
 * message whenever the notification property is set, and wires the close view to a
 * HideClickHandler that gets this view.
 */
package com.vk.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.dto.common.data.UserNotification
import com.vk.extensions.findViewWithClick

/**
 * A notification card without a button: title, message and a close button that hides it on the
 * server.
 */
class UserNotificationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val nameView: TextView
    private val textView: TextView

    /**
     * Setting the property refreshes both texts at once. Null empties them.
     */
    var notification: UserNotification? = null
        set(value) {
            field = value
            nameView.text = value?.title
            textView.text = value?.message
        }

    /**
     * Holds a caller's callback, which nothing in this class calls itself.
     */
    var onHideCallback: ((UserNotification) -> Unit)? = null

    init {
        // The layout must be inflated into this view before the findViewById calls below can find
        // anything.
        LayoutInflater.from(context).inflate(R.layout.action_user_notification_view, this)
        nameView = findViewById(R.id.name)
        textView = findViewById(R.id.text)
        // This card has no body, so that part of the shared layout is hidden.
        findViewById<TextView>(R.id.body).visibility = GONE
        findViewWithClick<View>(R.id.close, HideClickHandler(this))
    }
}
