/*
 * Copies the owner's name, photo, verification info and subscription state onto a VideoFile, using
 * profile and group maps keyed by decimal id strings. A matching profile takes precedence; the
 * group map is consulted only when the profile key is absent.
 */
package com.vk.catalog2.video;

import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.user.UserProfile;

import java.util.Map;

public final class VideoOwnerFiller {
   private VideoOwnerFiller() {
   }

   static {
      new VideoOwnerFiller();
   }

   public static final void fillOwners(VideoFile file, Map<String, ? extends UserProfile> profiles, Map<String, ? extends Group> groups) {
      // When both maps are empty, the file is left untouched.
      if(!profiles.isEmpty() || !groups.isEmpty()) {
         int profileId;
         // A positive ownerId is itself the user; otherwise the file's uid is looked up as the
         // profile.
         if(file.ownerId > 0) {
            profileId = file.ownerId;
         } else {
            profileId = file.uid;
         }

         // Example: ownerId -25 with uid 7 looks up profile "7", then falls back to group "25".
         int groupId = -file.ownerId;
         // If the key is present but maps to null, nothing is filled in and the group map is
         // skipped.
         if(profiles.containsKey(String.valueOf(profileId))) {
            UserProfile profile = profiles.get(String.valueOf(profileId));
            if(profile != null) {
               file.ownerName = profile.fullName;
               file.ownerPhoto = profile.photo;
               file.ownerVerifyInfo = profile.verifyInfo;
               file.ownerFemale = profile.isFemale();
               boolean subscribed;
               // Only friendStatus 1 or 3 marks the owner as subscribed; every other value gives
               // false.
               if(profile.friendStatus != 1 && profile.friendStatus != 3) {
                  subscribed = false;
               } else {
                  subscribed = true;
               }

               file.ownerSubscribed = subscribed;
            }
         } else {
            Group group = groups.get(String.valueOf(groupId));
            if(group != null) {
               file.ownerName = group.name;
               file.ownerPhoto = group.photo;
               file.ownerVerifyInfo = group.verifyInfo;
               boolean member;
               // Any positive memberStatus counts as subscribed; zero or a negative value does
               // not.
               if(group.memberStatus > 0) {
                  member = true;
               } else {
                  member = false;
               }

               file.ownerSubscribed = member;
            }
         }
      }

   }
}
