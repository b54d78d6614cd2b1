/*
 * Waits for friends to load and then runs GiftsCatalogTask on the UI thread with the loaded users.
 */
package com.vk.common.links

import android.content.Context
import com.vk.dto.user.UserProfile
import com.vtosters.lite.ViewUtils
import com.vtosters.lite.data.Friends.FriendsLoadListener
import kotlin.jvm.internal.Ref
import java.util.ArrayList

class FriendsLoadCallback(
    val context: Context,
    val ref: Ref.ObjectRef<String>,
    val flag: Boolean,
    val callback: OpenCallback?
) : FriendsLoadListener {

    override fun onUsersLoaded(users: ArrayList<UserProfile>?) {
        // A null users list throws here.
        ViewUtils.runOnUiThread(GiftsCatalogTask(this, users!!))
    }
}
