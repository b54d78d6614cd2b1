/*
 * Extends a user profile with friend-request data. One constructor copies an existing profile into
 * a request profile, and parseMutual fills the mutual-friend count and list. It picks those
 * friends from profiles the caller has already loaded.
 */
package com.vk.dto.user;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user who sent a friend request: the profile, the request's message and the mutual friends.
 */
public class RequestUserProfile extends UserProfile {

    public String message;
    public String info;
    public String displayedInfo;
    public String trackCode;
    public int mutualCount;
    public final List<UserProfile> mutualFriends = new ArrayList<>();

    /**
     * A null profile leaves every field at its default.
     */
    public RequestUserProfile(@Nullable UserProfile profile) {
        if (profile == null) {
            return;
        }
        // Copies the base profile fields, except verifyInfo. From another request profile it also
        // copies info and trackCode. message, displayedInfo and the mutual data keep their
        // defaults.
        uid = profile.uid;
        firstName = profile.firstName;
        lastName = profile.lastName;
        fullName = profile.fullName;
        photo = profile.photo;
        female = profile.female;
        birthDate = profile.birthDate;
        friendStatus = profile.friendStatus;
        if (profile instanceof RequestUserProfile) {
            info = ((RequestUserProfile) profile).info;
            trackCode = ((RequestUserProfile) profile).trackCode;
        }
    }

    /**
     * Reads {count, users: [ids]} and picks the mutual friends out of the loaded profiles.
     */
    public static void parseMutual(RequestUserProfile profile, @Nullable JSONObject mutual, List<UserProfile> profiles) {
        // A null object leaves mutualCount at 0 and the list untouched.
        if (mutual == null) {
            return;
        }
        profile.mutualCount = mutual.optInt("count");
        JSONArray ids = mutual.optJSONArray("users");
        // For each id, in order, it scans all loaded profiles and adds each match to whatever the
        // list already holds. Ids with no loaded profile are skipped, so mutualCount can be larger
        // than the list.
        for (int i = 0; ids != null && i < ids.length(); i++) {
            for (UserProfile candidate : profiles) {
                if (candidate.uid == ids.optInt(i)) {
                    profile.mutualFriends.add(candidate);
                }
            }
        }
    }
}
