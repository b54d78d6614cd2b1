/*
 * Defines how other modules open a profile and join or leave a community, with a default that
 * UsersBridgeProvider hands out until the app replaces bridge. Profiles open through the links
 * bridge, and membership changes become API requests returning an Observable of the result.
 */
package com.vk.bridges

import android.content.Context
import com.vk.api.groups.GroupsJoin
import com.vk.api.base.ApiRequest
import com.vk.catalog2.core.api.toCatalogObservable
import io.reactivex.Observable
import org.json.JSONObject
import kotlin.math.abs

/**
 * Opens profiles and changes the viewer's membership in communities.
 */
interface UsersBridge {
    fun openProfile(context: Context, ownerId: Int, fromSearch: Boolean = false)

    fun changeGroupMembership(groupId: Int, subscribe: Boolean, requestSubscribe: Boolean = true): Observable<Boolean>
}

/** The app's [UsersBridge]: profiles open as links, membership goes to the API. */
object UsersBridgeProvider {
    var bridge: UsersBridge = object : UsersBridge {
        override fun openProfile(context: Context, ownerId: Int, fromSearch: Boolean) {
            LinksBridgeProvider.get().openUri(context, android.net.Uri.parse("app://profile/$ownerId"))
        }

        // abs makes either sign of groupId send the same id.
        override fun changeGroupMembership(groupId: Int, subscribe: Boolean, requestSubscribe: Boolean): Observable<Boolean> =
            if (subscribe) GroupsLeave(abs(groupId)).toCatalogObservable() else GroupsJoin(abs(groupId), requestSubscribe).toCatalogObservable()
    }

    fun get(): UsersBridge = bridge

    private class GroupsLeave(groupId: Int) : ApiRequest<Boolean>("groups.leave") {
        init {
            addIntParam("group_id", groupId)
        }

        /**
         * True only when the response field is 1; a missing field reads as 0, which gives false.
         */
        override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
    }
}
