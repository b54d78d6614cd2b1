package com.vk.cameraui.widgets.friends;

import android.content.Intent;

import com.vk.dto.user.UserProfile;

import java.util.List;

import io.reactivex.Observable;

/**
 * The people shown to a live broadcast's owner: online friends, or members of the owning community.
 */
public interface BroadcastFriends {
    /**
     * Each emission is the current list of people to show for the owner set through setOwnerId.
     */
    Observable<List<UserProfile>> observeFriends();

    void setOwnerId(int ownerId);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    /** The default lifecycle of a broadcast friends source: it holds nothing between loads. */
    final class BroadcastFriendsLifecycle {
        /**
         * Holds only static defaults, so it is never instantiated.
         */
        private BroadcastFriendsLifecycle() {
        }

        /**
         * Every default here does nothing, so an implementation that forwards its lifecycle calls
         * to them keeps no state between loads.
         */
        public static void onActivityResult(BroadcastFriends friends, int requestCode, int resultCode, Intent data) {
        }

        public static void onDestroy(BroadcastFriends friends) {
        }

        public static void onPause(BroadcastFriends friends) {
        }

        public static void onResume(BroadcastFriends friends) {
        }

        public static void onStart(BroadcastFriends friends) {
        }

        public static void onStop(BroadcastFriends friends) {
        }
    }
}
