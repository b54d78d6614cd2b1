package ru.vtosters.lite.utils

import com.vk.core.util.Preference

/**
 * The hosts the client reaches the site through; each is a setting.
 */
object Proxy {

    /** The host of the away page that outside links pass through. */
    @JvmStatic
    fun getAwayPhpCom(): String = Preference.getDefaultPrefs().getString("awayPhpDomain", null) ?: "m.vk.com"
}
