package com.vk.core.extensions

import android.net.Uri
import java.util.Locale

fun String?.emptyIfNull(): String = this ?: ""

/**
 * Only a lowercase first character changes; titlecase uses the device's default locale.
 */
fun String.capitalizeFirst(): String =
    replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

/** The number in the string, or 0 when it is null or not a number. */
fun String?.toIntSafe(): Int = this?.toIntOrNull() ?: 0

/** The query parameter, or null when it is missing or the Uri is not hierarchical. */
fun Uri.queryParameterOrNull(name: String): String? = if (isHierarchical) getQueryParameter(name) else null

/**
 * String helpers for Java and Kotlin callers.
 */
object StringExt {
    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = text != null && text.isNotBlank()
}
