/*
 * Shows an article author's name in a toolbar with a share item, and a view that subscribes to or
 * unsubscribes from the author. The Builder writes the author's id, address, name and subscription
 * state into the arguments. onCreate reads them into a Presenter, which must exist before
 * onCreateView runs. The Presenter keeps the subscription flag and flips it only when the
 * subscribe helper reports back.
 */
package com.vk.articles.authorpage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.vk.common.subscribe.SubscribeHelper
import com.vk.core.fragments.BaseFragment
import com.vk.navigation.Navigator

/**
 * An article author's page: its name, the subscription to the author and sharing of the page.
 */
class ArticleAuthorPageFragment : BaseFragment() {

    var presenter: Presenter? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // A missing "author_id" reads as 0, which getAuthorId later reports as null.
        presenter = Presenter(args.getInt("author_id"), args.getString("domain"), args.getBoolean("subscribed"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val toolbar = Toolbar(context).apply { title = arguments?.getString("name") }
        toolbar.menu.add(R.string.share_copy).setOnMenuItemClickListener(ShareMenuListener(toolbar, this))
        val subscribeView = ArticleAuthorSubscribeView(context)
        // The presenter is set in onCreate, which the fragment lifecycle runs before onCreateView.
        val presenter = presenter!!
        subscribeView.updateState(false, presenter.subscribed)
        // Each tap runs toggleSubscription, and the view is redrawn only from the callback, with
        // the new flag.
        subscribeView.toggleSubscription = {
            presenter.toggleSubscription { subscribeView.updateState(false, it) }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(subscribeView)
        }
    }

    /** The author and whether the user follows it; following goes through [SubscribeHelper]. */
    inner class Presenter(private val authorId: Int, private val domain: String?, var subscribed: Boolean) {

        fun getAuthorId(): Int? = authorId.takeIf { it != 0 }

        fun getAuthorDomain(): String? = domain

        fun toggleSubscription(onChanged: (Boolean) -> Unit) {
            // The flag flips only when the helper calls back, so a subscribe that never calls back
            // leaves the state and the view unchanged.
            val update = { _: Int ->
                subscribed = !subscribed
                onChanged(subscribed)
            }
            // The choice is made on the current flag: subscribed calls unsubscribe, otherwise
            // subscribe, and the returned disposable is handed to the fragment.
            addDisposable(if (subscribed) SubscribeHelper.unsubscribe(authorId, update) else SubscribeHelper.subscribe(authorId, update))
        }
    }

    /** Opens the page of the author [authorId] ([domain] is its short address). */
    class Builder(authorId: Int, domain: String?, name: String?, subscribed: Boolean) : Navigator(ArticleAuthorPageFragment::class.java) {
        /**
         * These keys must match the ones that onCreate and onCreateView read.
         */
        init {
            args.putInt("author_id", authorId)
            args.putString("domain", domain)
            args.putString("name", name)
            args.putBoolean("subscribed", subscribed)
        }
    }
}
