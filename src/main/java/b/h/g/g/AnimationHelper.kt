/*
 * Reports true only when all three system animation scales are zero; unset settings default to 1,
 * and test builds always report false.
 */
package b.h.g.g

import android.provider.Settings
import com.vk.core.util.AppContextHolder

object AnimationHelper {
    @JvmStatic
    fun areAnimationsDisabled(): Boolean {
        return if (BuildInfo.isTestBuild()) {
            false
        } else {
            val duration = Settings.Global.getFloat(AppContextHolder.context.getContentResolver(), "animator_duration_scale", 1f)
            val transition = Settings.Global.getFloat(AppContextHolder.context.getContentResolver(), "transition_animation_scale", 1f)
            val window = Settings.Global.getFloat(AppContextHolder.context.getContentResolver(), "window_animation_scale", 1f)
            // Any single nonzero scale keeps animations counted as enabled.
            duration == 0f && transition == 0f && window == 0f
        }
    }
}
