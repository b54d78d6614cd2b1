/*
 * Shares a link to the author page from a toolbar menu item. The link is built from the
 * presenter's author domain when there is one, and otherwise from the author id.
 */
package com.vk.articles.authorpage.ui

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.vk.articles.authorpage.ArticleAuthorPageHelper
import com.vk.sharing.Sharing

internal class ShareMenuListener(
    private val toolbar: Toolbar,
    private val fragment: ArticleAuthorPageFragment
) : MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val authorId = fragment.presenter?.getAuthorDomain()
        val articleUrl = if (authorId != null) ArticleAuthorPageHelper.getAuthorUrlByDomain(authorId) else null
        val authorPageUrl = articleUrl ?: fragment.presenter?.getAuthorId()
            ?.let { ArticleAuthorPageHelper.getAuthorUrlById(it) }
        // If the presenter is null or has neither value, null is passed on as the link. The click
        // is always reported as handled.
        Sharing.from(toolbar.context).shareLink(authorPageUrl)
        return true
    }
}
