/*
 * Builds an account tile in code: a frame holding three 24 dp marks, with the check at the bottom
 * end and the notification count and delete button sharing the top end. The marks start visible,
 * and each one is switched by its own setter. setupAvatar inserts the avatar later at index 0, so
 * it draws beneath them.
 */
package com.vk.auth.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.vk.auth.R
import com.vk.auth.utils.AuthUtils

/**
 * A saved account's avatar with its marks: selected, unread notifications, and the delete button
 * of the delete mode.
 */
class AuthExchangeUserControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val selectionView = ImageView(context).apply { setImageResource(R.drawable.ic_check_24) }
    private val notificationsView = TextView(context)
    private val deleteButton = ImageView(context).apply {
        setImageResource(R.drawable.vk_ic_cancel_24)
        id = R.id.delete_btn
    }

    init {
        val size = AuthUtils.dpToPx(24f)
        addView(selectionView, LayoutParams(size, size, Gravity.BOTTOM or Gravity.END))
        // Sized to its text and placed in the same top end corner as the delete button.
        addView(notificationsView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        addView(deleteButton, LayoutParams(size, size, Gravity.TOP or Gravity.END))
    }

    /**
     * Each call adds another 64 dp child with an oval stroke of borderWidth pixels, so it is meant
     * to be called once.
     */
    fun setupAvatar(avatar: View, borderWidth: Int, borderColor: Int) {
        val size = AuthUtils.dpToPx(64f)
        avatar.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(borderWidth, borderColor)
        }
        // Index 0 makes the avatar the first child drawn, under the marks added in init.
        addView(avatar, 0, LayoutParams(size, size, Gravity.CENTER))
    }

    fun getDeleteButton(): View = deleteButton

    /**
     * Sets only the text; whether the count shows is controlled by setNotificationsIconVisible.
     */
    fun setNotificationsCount(count: Int) {
        notificationsView.text = count.toString()
    }

    fun setNotificationsIconVisible(visible: Boolean) = notificationsView.setVisibility(if (visible) VISIBLE else GONE)

    fun setSelectionVisible(visible: Boolean) = selectionView.setVisibility(if (visible) VISIBLE else GONE)

    fun setDeleteButtonVisible(visible: Boolean) = deleteButton.setVisibility(if (visible) VISIBLE else GONE)
}
