/*
 * Loads a short preview of people tied to a broadcast owner and hands it both to an Rx subscriber
 * and to the view. A negative owner id is treated as a community: its details and a page of
 * members are fetched together, the current user is dropped, at most three members are kept, and
 * the community's member count becomes the total. Any other id fetches online friend ids, then
 * profiles for the first three, and the id count becomes the total. Each subscription to
 * observeFriends stores its observer in a shared field and starts a fresh load. Completion then
 * pushes the friends, the total and the community flag to the view.
 */
package com.vk.cameraui.widgets.friends;

import android.content.Intent;

import com.vk.api.base.ApiRequest;
import com.vk.api.friends.FriendsGetOnline;
import com.vk.api.groups.GroupsGetById;
import com.vk.api.groups.GroupsGetMembers;
import com.vk.api.users.UsersGet;
import com.vk.bridges.AuthBridge;
import com.vk.dto.common.data.VKList;
import com.vk.dto.group.Group;
import com.vk.dto.user.UserProfile;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class BroadcastFriendsPresenter implements BroadcastFriends {
   /**
    * Latest subscriber from observeFriends, overwritten on each subscription; null until the first
    * one, which is why every callback checks it before forwarding.
    */
   private Observer<? super List<? extends UserProfile>> observer;
   /**
    * Online friend ids from the last non-community load; only their count is used afterwards, as
    * the total. Stays null in community mode.
    */
   private List<Integer> friendIds;
   /**
    * Number shown beside the preview: the community's member count or the number of online
    * friends, not the size of the preview list.
    */
   private int totalCount;
   /**
    * Starts as an empty list; each load replaces the whole list rather than appending to it.
    */
   private List<? extends UserProfile> friends;
   /**
    * The sign selects the mode: negative means a community whose id is the absolute value,
    * anything else is used as a user id. Must be set through setOwnerId before subscribing, since
    * the load reads it.
    */
   private int ownerId;
   private BroadcastFriendsView view;

   // Accessor used by the anonymous Observable in observeFriends().
   public static final void refresh(BroadcastFriendsPresenter presenter) {
      presenter.loadFriends();
   }

   public BroadcastFriendsPresenter(BroadcastFriendsView view) {
      this.view = view;
      this.friends = new LinkedList<>();
   }

   private final void loadFriends() {
      if(this.getOwnerId() < 0) {
         // zip runs the combiner only after both requests have emitted, so details and members are
         // paired; an error from either request goes straight to onError.
         Observable.zip(new GroupsGetById(-this.getOwnerId()).toUiObservable(), new GroupsGetMembers(-this.getOwnerId(), 0, 100, null).toUiObservable(), new BiFunction<Group, VKList<UserProfile>, Boolean>() {
            @Override
            public Boolean apply(Group group, VKList<UserProfile> members) {
               // Clears the preview first; the filtered list assigned below replaces it again.
               BroadcastFriendsPresenter.this.setFriends(new LinkedList<UserProfile>());
               BroadcastFriendsPresenter presenter = BroadcastFriendsPresenter.this;
               Collection<UserProfile> others = new ArrayList<>();
               Iterator<UserProfile> iterator = members.iterator();

               // Skip the current user, keep at most three members
               while(iterator.hasNext()) {
                  UserProfile member = iterator.next();
                  if(member.uid != AuthBridge.INSTANCE.get().getUserId()) {
                     others.add(member);
                  }
               }

               // Example: members [me, A, B, C, D] give others [A, B, C, D], and take keeps [A, B,
               // C]; with fewer than three others, all are kept.
               presenter.setFriends(CollectionsKt.take(others, 3));
               // The total comes from the group's membersCount, so it can exceed the number of
               // members actually fetched.
               BroadcastFriendsPresenter.this.setTotalCount(group.membersCount);
               // The Boolean only drives onNext; the real data travels through the presenter's
               // fields.
               return true;
            }
         }).subscribe(new DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {
               Observer observer = BroadcastFriendsPresenter.this.getObserver();
               if(observer != null) {
                  observer.onComplete();
               }

               // The view is updated only on completion, after the subscriber has been told; here
               // the last argument is true because the owner id is negative.
               BroadcastFriendsPresenter.this.getView().showFriends(BroadcastFriendsPresenter.this.getFriends(), BroadcastFriendsPresenter.this.getTotalCount(), BroadcastFriendsPresenter.this.getOwnerId() < 0);
            }

            @Override
            public void onError(Throwable error) {
               Observer observer = BroadcastFriendsPresenter.this.getObserver();
               if(observer != null) {
                  observer.onError(error);
               }

            }

            @Override
            public void onNext(Boolean success) {
               Observer observer = BroadcastFriendsPresenter.this.getObserver();
               if(observer != null) {
                  // Forwards the stored preview list, not the Boolean that the zip emitted.
                  observer.onNext(BroadcastFriendsPresenter.this.getFriends());
               }

            }
         });
      } else {
         // flatMap chains the requests: once the online ids arrive they are stored, then profiles
         // for the first three ids are requested with three photo sizes.
         new FriendsGetOnline(this.getOwnerId(), FriendsGetOnline.DEFAULT_MODE).toUiObservable().flatMap(new Function() {
            public final Observable apply(List ids) {
               BroadcastFriendsPresenter.this.setFriendIds(ids);
               return new UsersGet(CollectionsKt.toIntArray(CollectionsKt.take(ids, 3)), new String[]{"photo_200", "photo_100", "photo_50"}).toUiObservable();
            }

            // Untyped overload required by the raw Function; it casts and delegates to the typed
            // apply above.
            public Object apply(Object ids) {
               return this.apply((List) ids);
            }
         }).subscribe(new DisposableObserver<List<? extends UserProfile>>() {
            @Override
            public void onComplete() {
               Observer observer = BroadcastFriendsPresenter.this.getObserver();
               if(observer != null) {
                  observer.onComplete();
               }

               BroadcastFriendsPresenter.this.getView().showFriends(BroadcastFriendsPresenter.this.getFriends(), BroadcastFriendsPresenter.this.getTotalCount(), BroadcastFriendsPresenter.this.getOwnerId() < 0);
            }

            @Override
            public void onError(Throwable error) {
               Observer observer = BroadcastFriendsPresenter.this.getObserver();
               if(observer != null) {
                  observer.onError(error);
               }

            }

            @Override
            public void onNext(List<? extends UserProfile> profiles) {
               // Example: 12 online ids give profiles for at most three of them, while the total
               // becomes 12; a null id list gives a total of 0.
               BroadcastFriendsPresenter.this.setFriends(profiles);
               BroadcastFriendsPresenter presenter = BroadcastFriendsPresenter.this;
               List<Integer> ids = presenter.getFriendIds();
               int count;
               if(ids != null) {
                  count = ids.size();
               } else {
                  count = 0;
               }

               presenter.setTotalCount(count);
               Observer observer = BroadcastFriendsPresenter.this.getObserver();
               if(observer != null) {
                  observer.onNext(profiles);
               }

            }
         });
      }

   }

   @Override
   public Observable<List<UserProfile>> observeFriends() {
      // Each call returns a new Observable whose subscribeActual runs once per subscription,
      // replacing the stored observer and triggering a new load.
      return new Observable() {
         protected void subscribeActual(Observer observer) {
            BroadcastFriendsPresenter.this.setObserver(observer);
            BroadcastFriendsPresenter.refresh(BroadcastFriendsPresenter.this);
         }
      };
   }

   public final List<UserProfile> getFriends() {
      // Unchecked cast from the wildcard type; the field only ever holds lists of UserProfile or
      // its subtypes.
      return (List<UserProfile>) this.friends;
   }

   @Override
   public void setOwnerId(int ownerId) {
      this.ownerId = ownerId;
   }

   public final void setFriends(List<? extends UserProfile> friends) {
      this.friends = friends;
   }

   public final int getTotalCount() {
      return this.totalCount;
   }

   public final void setTotalCount(int totalCount) {
      this.totalCount = totalCount;
   }

   public int getOwnerId() {
      return this.ownerId;
   }

   public final Observer<? super List<? extends UserProfile>> getObserver() {
      return this.observer;
   }

   public final void setObserver(Observer<? super List<? extends UserProfile>> observer) {
      this.observer = observer;
   }

   public final List<Integer> getFriendIds() {
      return this.friendIds;
   }

   public final void setFriendIds(List<Integer> friendIds) {
      this.friendIds = friendIds;
   }

   public BroadcastFriendsView getView() {
      return this.view;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // All lifecycle callbacks delegate to the shared BroadcastFriendsLifecycle helpers and add
      // no presenter state of their own.
      BroadcastFriends.BroadcastFriendsLifecycle.onActivityResult(this, requestCode, resultCode, data);
   }

   @Override
   public void onDestroy() {
      BroadcastFriends.BroadcastFriendsLifecycle.onDestroy(this);
   }

   @Override
   public void onPause() {
      BroadcastFriends.BroadcastFriendsLifecycle.onPause(this);
   }

   @Override
   public void onResume() {
      BroadcastFriends.BroadcastFriendsLifecycle.onResume(this);
   }

   @Override
   public void onStart() {
      BroadcastFriends.BroadcastFriendsLifecycle.onStart(this);
   }

   @Override
   public void onStop() {
      BroadcastFriends.BroadcastFriendsLifecycle.onStop(this);
   }
}
