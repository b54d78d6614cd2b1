/*
 * Turns one request JSON object into a RequestUserProfile. It starts from the profile stored in
 * the sparse array under its user_id, then adds the message, the display info and the
 * mutual-friends data resolved against the shared profile list.
 */
package com.vk.api.friends

import android.text.TextUtils
import android.util.SparseArray
import com.vk.dto.common.data.JsonParser
import com.vk.dto.user.RequestUserProfile
import com.vk.dto.user.UserProfile
import org.json.JSONObject

class RequestUserParser internal constructor(private val profiles: SparseArray<RequestUserProfile>, private val list: List<UserProfile>) : JsonParser<RequestUserProfile>() {

    override fun parse(json: JSONObject): RequestUserProfile {
        val requestProfile = RequestUserProfile(profiles.get(json.getInt("user_id")))
        requestProfile.message = json.optString("message")
        // displayedInfo starts as a copy of whatever info the source profile already carries.
        requestProfile.displayedInfo = requestProfile.info
        // A track code taken from the source profile wins, and the JSON value is read only when
        // that code is empty.
        if (TextUtils.isEmpty(requestProfile.trackCode)) requestProfile.trackCode = json.optString("track_code")
        RequestUserProfile.parseMutual(requestProfile, json.optJSONObject("mutual"), list)
        return requestProfile
    }
}
