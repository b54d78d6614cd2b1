package com.vk.toggle

/**
 * The feature toggles that the app reads, by their server keys.
 */
object Features {

    /**
     * Each key must match the server's name exactly; a key the server never sends reads as off.
     */
    enum class Type(val key: String) {
        FEATURE_AWAY_APP_ENTRY_POINT("away_app_entry_point"),
        FEATURE_QR_DYNAMIC_FRAME("qr_dynamic_frame"),
        FEATURE_MUS_PUSH_RES_COUNT("mus_push_res_count"),
        FEATURE_CHECK_PARENT_FRAGMENT_HIDDEN_STATE("check_parent_fragment_hidden_state")
    }
}
