/*
 * Shows a title and one button that reflect whether the user follows the author, and sends button
 * taps to the toggleSubscription callback. The host sets that callback and calls updateState. The
 * view never changes its own state. After a toggle, the host must call updateState again so that
 * the text, icons and tap behaviour follow.
 */
package com.vk.articles.authorpage.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.extensions.clearCompoundDrawables
import com.vk.core.extensions.setEndDrawableResWithAttrTint
import com.vk.core.util.Screen
import com.vk.extensions.onClick
import com.vk.extensions.setBackgroundRes
import com.vk.extensions.setPaddings
import com.vk.core.extensions.setStartDrawableRes

class ArticleAuthorSubscribeView constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val titleView: TextView
    private val buttonView: TextView

    /**
     * Used both to subscribe and, through the popup, to unsubscribe. When it is null, taps do
     * nothing.
     */
    var toggleSubscription: (() -> Unit)? = null

    /**
     * Mirrors the last value passed to updateState and decides what a tap does.
     */
    private var subscribed: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.article_author_subscribe, this)
        orientation = VERTICAL
        titleView = findViewById(R.id.title)
        buttonView = findViewById(R.id.button)

        // A tap while subscribed asks for confirmation in a popup first. A tap while not
        // subscribed toggles at once.
        buttonView.onClick {
            if (subscribed) showUnsubscribeMenu() else toggleSubscription?.invoke()
        }
    }

    private fun showUnsubscribeMenu() {
        val builder = ActionsPopup.Builder(buttonView, true)
        builder.addItem(context.getString(R.string.profile_unsubscribe), onClick = {
            toggleSubscription?.invoke()
        })
        builder.buildAndShow(true)
    }

    /**
     * showShortButtonText picks the shorter strings. In the subscribed state it only shortens the
     * title, because the button text is the same either way.
     */
    fun updateState(showShortButtonText: Boolean, subscribed: Boolean) {
        this.subscribed = subscribed
        if (subscribed) {
            if (showShortButtonText) {
                titleView.setText(R.string.you_subscribed)
            } else {
                titleView.setText(R.string.you_subscribed_to_author)
            }
            buttonView.setText(R.string.subscribed)
            buttonView.setStartDrawableRes(R.drawable.ic_done_24)
            buttonView.setBackgroundRes(R.drawable.bg_button_secondary)
            buttonView.setEndDrawableResWithAttrTint(R.drawable.ic_chevron_down_24, R.attr.colorAccent)
            // The end padding is 13dp in this state and 16dp in the unsubscribed state.
            buttonView.setPaddings(end = Screen.dp(13))
        } else {
            if (showShortButtonText) {
                titleView.setText(R.string.you_not_subscribed)
                buttonView.setText(R.string.subscribe)
            } else {
                titleView.setText(R.string.you_not_subscribed_to_author)
                buttonView.setText(R.string.subscribe_to_author)
            }
            buttonView.setStartDrawableRes(R.drawable.ic_add_24)
            buttonView.setBackgroundRes(R.drawable.bg_button_primary)
            buttonView.clearCompoundDrawables()
            buttonView.setPaddings(end = Screen.dp(16))
        }
    }
}
