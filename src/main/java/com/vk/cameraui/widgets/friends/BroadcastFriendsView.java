package com.vk.cameraui.widgets.friends;

import com.vk.dto.user.UserProfile;

import java.util.List;

/**
 * Shows a few of a broadcast's friends or community members and how many there are in all.
 */
public interface BroadcastFriendsView {
    /**
     * totalCount counts everyone, so it can be larger than friends.size(); isGroup marks community
     * members rather than friends.
     */
    void showFriends(List<UserProfile> friends, int totalCount, boolean isGroup);
}
