package com.vk.articles.authorpage

/**
 * The addresses of an article author's page.
 */
object ArticleAuthorPageHelper {

    @JvmStatic
    fun getAuthorUrlByDomain(domain: String) = "https://vk.com/@$domain"

    /** A user's page for a positive [authorId], a community's for a negative one. */
    @JvmStatic
    fun getAuthorUrlById(authorId: Int) = if (authorId < 0) "https://vk.com/@club${-authorId}" else "https://vk.com/@id$authorId"
}
