package com.vk.common.subscribe

import com.vk.api.base.ApiRequest
import com.vk.log.L
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * Subscribes to and unsubscribes from users (friend requests) and communities (membership), and
 * keeps the app's friend and community state in step with the server's answers.
 */
object SubscribeHelper {

    /**
     * Failures are only logged; the callbacks are not told of them.
     */
    private val logError = Consumer<Throwable> { L.warn(it) }

    /** The friend status that an answer of friends.add gives: 1 sent, 2 accepted, 4 sent again. */
    @JvmStatic
    fun toStatus(result: Int): Int = when (result) {
        // Example: answer 2 becomes status 3, answers 1 and 4 become 1, and any other answer
        // becomes 0.
        2 -> 3
        1, 4 -> 1
        else -> 0
    }

    /** Follows [ownerId]: a user through a friend request, a community (negative id) by joining. */
    @JvmStatic
    @JvmOverloads
    fun subscribe(ownerId: Int, callback: ((Int) -> Unit)? = null, ref: String = "", source: String = ""): Disposable =
        if (ownerId > 0) {
            // Exactly one consumer takes the answer: the caller's callback wrapper when one is
            // given, else FriendStatusConsumer.
            FriendsAdd(ownerId).toUiObservable().subscribe(
                if (callback != null) FriendCallbackConsumer(callback, ownerId) else FriendStatusConsumer(ownerId), logError)
        } else {
            // Groups use positive ids, so owner -5 joins group 5; an owner id of 0 takes this
            // branch with group id 0. The result is observed on the main thread.
            Observable.just(true).flatMap(GroupJoinFunction(-ownerId, false, ref, source))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(GroupJoinConsumer(callback, ownerId), logError)
        }

    /** Stops following [ownerId]: removes a friend or leaves a community. */
    @JvmStatic
    @JvmOverloads
    fun unsubscribe(ownerId: Int, callback: ((Int) -> Unit)? = null): Disposable =
        if (ownerId > 0) {
            // Same split as subscribe: the caller's callback wrapper when given, else
            // FriendDeleteConsumer.
            FriendsDelete(ownerId).toUiObservable().subscribe(
                if (callback != null) FriendRemoveCallbackConsumer(callback, ownerId) else FriendDeleteConsumer(ownerId), logError)
        } else {
            // The owner id is negated as in subscribe.
            GroupsLeave(-ownerId).toUiObservable().subscribe(GroupLeaveConsumer(callback, ownerId), logError)
        }

    internal class FriendsAdd(userId: Int) : ApiRequest<Int>("friends.add") {
        init {
            addIntParam("user_id", userId)
        }

        /**
         * A missing "response" reads as 0, which toStatus maps to status 0.
         */
        override fun parseResponse(json: JSONObject) = json.optInt("response")
    }

    internal class FriendsDelete(userId: Int) : ApiRequest<Int>("friends.delete") {
        init {
            addIntParam("user_id", userId)
        }

        /**
         * A missing response object or success field counts as 0.
         */
        override fun parseResponse(json: JSONObject) = json.optJSONObject("response")?.optInt("success") ?: 0
    }

    internal class GroupsLeave(groupId: Int) : ApiRequest<Boolean>("groups.leave") {
        init {
            addIntParam("group_id", groupId)
        }

        /**
         * Only an answer of exactly 1 counts as left.
         */
        override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
    }
}
