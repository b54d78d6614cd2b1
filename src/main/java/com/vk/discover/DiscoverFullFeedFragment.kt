package com.vk.discover

/**
 * The main discover feed's posts one under another.
 */
class DiscoverFullFeedFragment : DiscoverFeedFragment() {

    /** Opens the main feed [id]; the grid's [container] is kept for it first. */
    class Builder(container: DiscoverItemsContainer, ref: String, fullFeedRef: String, viewMode: String, id: DiscoverDataProvider.DiscoverId) :
        DiscoverFeedFragment.Builder(container, ref, fullFeedRef, viewMode, id, DiscoverFullFeedFragment::class.java)
}
