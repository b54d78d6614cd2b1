package com.vk.common.links

/**
 * A scheme is a letter, then letters, digits, "+", "." or "-", then "://"; so "mailto:x" counts as
 * having no scheme.
 */
private val schemeRegex = "^[a-zA-Z][a-zA-Z0-9+.-]*://".toRegex()

/** True when [url] starts with a scheme such as https:// or vk://. */
fun hasVKLinkScheme(url: String): Boolean = schemeRegex.containsMatchIn(url)

/** [url] with https:// put in front when it has no scheme. */
fun prepareVKLinkScheme(url: String): String = if (hasVKLinkScheme(url)) url else "https://$url"

/** The query parameter [name], or null when the uri has none or can't have any. */
fun android.net.Uri.getParam(name: String): String? = if (isHierarchical) getQueryParameter(name) else null
