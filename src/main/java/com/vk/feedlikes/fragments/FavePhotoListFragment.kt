package com.vk.feedlikes.fragments

import com.vk.navigation.Navigator

/**
 * The liked photos one a row, as the bookmarks of the older design show them.
 */
class FavePhotoListFragment : FeedLikesPhotoFragment() {

    /**
     * One column in place of the grid's three.
     */
    override val columns = 1

    class FavePhotoListBuilder : Navigator(FavePhotoListFragment::class.java) {
        /** Marks the requests as coming from the bookmarks. */
        fun configure() = args.putString("source", "fave")
    }
}
