/*
 * Turns a failed request into a toast. A search error about a query longer than 512 letters gets
 * the fragment's own max-length string, and any other API error gets a localized message.
 */
package com.vk.documents

import com.vk.api.base.ApiUtils
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.ToastUtils
import com.vtosters.lite.R

class ErrorHandler(
        private val fragment: SearchDocumentsListFragment
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        // Only API execution errors reach the user; any other throwable is dropped without a
        // toast.
        if (throwable !is VKApiExecutionException) return
        val message = throwable.message?.let {
            if (it.contains("q should be not more 512 letters length")) {
                fragment.getString(R.string.documents_search_query_max_length)
            } else null
        } ?: run { ApiUtils.getLocalizedError(fragment.activity, throwable) }
        ToastUtils.showToast(message)
    }
}
