package ru.vtosters.lite.utils

import com.vk.core.util.Preference

/**
 * The client's own settings.
 */
object Preferences {

    /** True when outside links are opened directly, without the away page. */
    @JvmStatic
    fun awayphp(): Boolean = Preference.getDefaultPrefs().getBoolean("skip_away_php", false)
}
