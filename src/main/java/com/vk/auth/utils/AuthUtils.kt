/*
 * Gathers helpers shared by the sign-in screens: keyboard hiding, running work on the main thread,
 * package checks and dp conversion in AuthUtils; turning a phone validation answer into the code
 * step's first CodeState; and short View extensions. The companion's handler is bound to the main
 * looper, so anything posted through runOnUIThread runs on the UI thread.
 */
package com.vk.auth.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.vk.auth.api.models.ValidatePhoneResult
import com.vk.auth.verification.base.CodeState
import com.vk.core.util.KeyboardUtils
import kotlin.math.roundToInt

/**
 * Small helpers of the sign-in screens.
 */
class AuthUtils {
    companion object {
        private val handler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun hideKeyboard(activity: Activity) = KeyboardUtils.hideKeyboard(activity)

        @JvmStatic
        fun hideKeyboard(view: View) = KeyboardUtils.hideKeyboard(view.context)

        @JvmStatic
        fun runOnUIThread(runnable: Runnable, delayMillis: Long = 0) {
            // Runs at once only when no delay is asked and the caller is already on the main
            // thread; any delay, even from the main thread, goes through the handler.
            if (delayMillis == 0L && Looper.myLooper() == Looper.getMainLooper()) runnable.run() else handler.postDelayed(runnable, delayMillis)
        }

        @JvmStatic
        fun isAppInstalled(context: Context, packageName: String) = try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        @JvmStatic
        fun dpToPx(dp: Float) = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

        @JvmStatic
        fun getColor(context: Context, @ColorRes color: Int) = ContextCompat.getColor(context, color)
    }
}

/**
 * Turns a validation answer into the code step's state.
 */
object ValidatePhoneUtils {
    fun toCodeState(result: ValidatePhoneResult, state: CodeState): CodeState {
        val now = System.currentTimeMillis()
        // Seconds to milliseconds; for example, 60 becomes 60000.
        val delay = result.delaySeconds * 1000L
        // Any type other than call or app starts an SMS wait that keeps the attempt count of an
        // SMS wait passed as state, or 0 otherwise.
        return when (result.validationType) {
            "call" -> CodeState.VoiceCallWait(now, delay, state.previousState())
            "app" -> CodeState.AppWait(now, delay)
            else -> CodeState.SmsWait(now, delay, (state as? CodeState.SmsWait)?.attempt ?: 0, state.previousState())
        }
    }
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.onClick(action: (View) -> Unit) = setOnClickListener(action)
