package com.vk.dto.common

import org.json.JSONObject

/**
 * Whether the API marks a profile or community as verified.
 */
class VerifyInfo(val isVerified: Boolean) {
    /**
     * Only a "verified" of exactly 1 counts; a missing key, 0 or any other number gives false.
     */
    constructor(json: JSONObject) : this(json.optInt("verified") == 1)
}
