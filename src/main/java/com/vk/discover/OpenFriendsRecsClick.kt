/*
 * Click listener that opens the friends recommendations screen from the held activity and ignores
 * the clicked view.
 */
package com.vk.discover

import android.app.Activity
import android.view.View

import com.vk.friends.recommendations.FriendsRecommendationsFragment
import com.vk.navigation.Navigator

internal class OpenFriendsRecsClick(private val activity: Activity?) : View.OnClickListener {
    override fun onClick(v: View?) {
        Navigator(FriendsRecommendationsFragment::class.java).open(activity)
    }

}
