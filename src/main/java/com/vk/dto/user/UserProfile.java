package com.vk.dto.user;

import androidx.annotation.Nullable;

import com.vk.dto.common.VerifyInfo;

import org.json.JSONObject;

/**
 * A user as the API returns one: id, names, photo and the viewer's friendship with them.
 */
public class UserProfile {

    public int uid;
    public String firstName;
    public String lastName;
    public String fullName;
    public String photo;
    public boolean female;
    @Nullable
    public String birthDate;
    /** 0 not friends, 1 request sent, 2 request received, 3 friends. */
    public int friendStatus;
    public VerifyInfo verifyInfo;

    public UserProfile() {
    }

    public UserProfile(JSONObject json) {
        uid = json.optInt("id");
        firstName = json.optString("first_name");
        lastName = json.optString("last_name");
        // Trimmed so that a missing part leaves no stray space, e.g. "Ann" and "" give "Ann".
        fullName = (firstName + " " + lastName).trim();
        // photo_100 is tried first, then photo_50, and otherwise null.
        photo = json.optString("photo_100", json.optString("photo_50", null));
        // Only sex 1 counts as female. A missing value reads as 0.
        female = json.optInt("sex") == 1;
        birthDate = json.optString("bdate", null);
        friendStatus = json.optInt("friend_status");
        verifyInfo = new VerifyInfo(json);
    }

    public boolean isFemale() {
        return female;
    }
}
