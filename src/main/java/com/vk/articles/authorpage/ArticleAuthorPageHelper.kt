package com.vk.articles.authorpage

import com.vk.api.groups.GroupsGetById
import com.vk.api.users.UsersGet
import com.vk.api.utils.UtilsResolveScreenName
import com.vk.articles.authorpage.ui.ArticleAuthorPageFragment
import io.reactivex.Observable

/**
 * The addresses of an article author's page.
 */
object ArticleAuthorPageHelper {

    @JvmStatic
    fun getAuthorUrlByDomain(domain: String) = "https://vk.com/@$domain"

    /** A user's page for a positive [authorId], a community's for a negative one. */
    @JvmStatic
    fun getAuthorUrlById(authorId: Int) = if (authorId < 0) "https://vk.com/@club${-authorId}" else "https://vk.com/@id$authorId"

    /** The page of the author at [domain], with its name and whether the user follows it. */
    @JvmStatic
    fun loadAuthorPage(domain: String): Observable<ArticleAuthorPageFragment.Builder> =
        UtilsResolveScreenName(domain).toObservable().flatMap { (type, id) ->
            if (type == "user") {
                // Throws if the list comes back empty. Friend statuses 1 and 3 count as
                // subscribed.
                UsersGet(intArrayOf(id), arrayOf("friend_status")).toUiObservable()
                    .map { ArticleAuthorPageFragment.Builder(id, domain, it[0].fullName, it[0].friendStatus == 1 || it[0].friendStatus == 3) }
            } else {
                // Communities are passed with a negative id, matching getAuthorUrlById.
                GroupsGetById(id).toUiObservable().map { ArticleAuthorPageFragment.Builder(-id, domain, it.name, it.isMember) }
            }
        }
}
