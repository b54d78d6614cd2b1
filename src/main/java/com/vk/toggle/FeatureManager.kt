package com.vk.toggle

import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the feature toggles that the server sent; a toggle not sent is off.
 */
object FeatureManager {

    /** One toggle: whether it is on, and the value the server gave with it. */
    class Feature(private val enabled: Boolean, val value: String?) {
        fun isEnabled(): Boolean = enabled
    }

    /**
     * A concurrent map, so updates and reads from different threads need no lock.
     */
    private val features = ConcurrentHashMap<String, Feature>()

    @JvmStatic
    fun update(key: String, enabled: Boolean, value: String?) {
        // A later update of the same key replaces the earlier one.
        features[key] = Feature(enabled, value)
    }

    @JvmStatic
    fun getFeature(type: Features.Type): Feature? = features[type.key]

    @JvmStatic
    fun isEnabled(type: Features.Type): Boolean = getFeature(type)?.isEnabled() == true
}
