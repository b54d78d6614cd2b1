package com.vk.api.base

import android.content.Context
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import com.vtosters.lite.api.R

/**
 * Turns request failures into text for the user.
 */
object ApiUtils {

    /** The server's own message when it is meant for the user, else a general one. */
    @JvmStatic
    fun getLocalizedError(context: Context?, throwable: Throwable): String {
        // Falls back to the application context when none is given.
        val resources = (context ?: AppContextHolder.context).resources
        return when {
            // Server text marked as localized is shown as it stands.
            throwable is VKApiExecutionException && throwable.hasLocalizedMessage -> throwable.detailMessage
            // Any other API error shows the general API text, with its error code filled in.
            throwable is VKApiExecutionException -> resources.getString(R.string.err_api, throwable.code)
            else -> resources.getString(R.string.err_text)
        }
    }
}

/**
 * Shows request failures as toasts.
 */
object ApiExt {

    @JvmStatic
    fun showError(throwable: Throwable, context: Context?) {
        // The context only picks the resources for the text; a null one uses the application
        // context.
        ToastUtils.showToast(ApiUtils.getLocalizedError(context, throwable))
    }
}

/**
 * Shows request failures as toasts, for callers that hold only the error.
 */
object ThrowableExt {

    @JvmStatic
    fun showToastError(throwable: Throwable) = ApiExt.showError(throwable, null)
}

/** Shows this request failure as a toast. */
fun Throwable.showError() = ApiExt.showError(this, null)
