package app.shared.metrics

import android.content.Context
import com.vk.core.util.AppContextHolder

/**
 * Settings of the app's metrics, kept in their own preferences file.
 */
object MetricPrefs {

    /**
     * Reads the file on each call; defaultValue is returned while the key is absent.
     */
    fun getInt(key: String, defaultValue: Int): Int =
        AppContextHolder.context.getSharedPreferences("metric_prefs", Context.MODE_PRIVATE).getInt(key, defaultValue)
}
