/*
 * Opens the gifts catalog for the loaded users' ids, or shows an error toast when the list is
 * empty, using the context, ref string and flag held by the parent callback.
 */
package com.vk.common.links

import com.vk.core.extensions.CollectionExt
import com.vk.core.util.showErrorToast
import com.vk.dto.user.UserProfile
import com.vtosters.lite.fragments.gifts.GiftsCatalogFragment
import java.util.ArrayList

class GiftsCatalogTask(private val parent: FriendsLoadCallback,
                       private val users: ArrayList<UserProfile>) : Runnable {

    override fun run() {

        if (users.size > 0) {
            GiftsCatalogFragment.open(parent.context, CollectionExt.toArrayList(users.map { it.uid }), parent.ref.element, parent.flag)
        } else {
            parent.context.showErrorToast()
        }

        // The optional callback is notified in both cases, after the catalog or the toast.
        parent.callback?.onComplete()
    }
}
