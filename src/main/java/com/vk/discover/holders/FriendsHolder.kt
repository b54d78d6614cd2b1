/*
 * Gives GroupItemsHolder the block's profiles as its items and UserHolder as the holder built for
 * each one, and makes a tap anywhere on the block open friend recommendations in the host
 * activity.
 */
package com.vk.discover.holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.toActivity
import com.vk.discover.OpenFriendsRecsClick
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.user.UserProfile
import com.vtosters.lite.ui.holder.RecyclerHolder

/**
 * People the user may know; a tap on the block opens the friend recommendations.
 */
class FriendsHolder(group: ViewGroup) : GroupItemsHolder<UserProfile, FriendsHolder.UserHolder>(group, 0) {

    init {
        itemView.setOnClickListener(OpenFriendsRecsClick(group.context.toActivity()))
    }

    /**
     * Null when nothing is bound; an item without profiles gives the empty list that DiscoverItem
     * uses by default.
     */
    override fun getItems(item: DiscoverItem?) = item?.profiles

    override fun createItemHolder(group: ViewGroup) = UserHolder(group)

    /** A person's name. */
    class UserHolder(group: ViewGroup) :
        RecyclerHolder<UserProfile>(LayoutInflater.from(group.context).inflate(android.R.layout.simple_list_item_1, group, false)) {
        // simple_list_item_1 has a TextView as its root, so the cast holds; a null profile clears
        // the text.
        override fun onBind(item: UserProfile?) {
            (itemView as TextView).text = item?.fullName
        }
    }
}
