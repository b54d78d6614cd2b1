package com.vk.api.photos

/**
 * One page of the photos of [ownerId] whose caption holds [query].
 */
class PhotosSearch(query: String, ownerId: Int, offset: Int, count: Int) : PhotosGetAll(ownerId, offset, count) {

    init {
        // Keeps the parent's owner, offset and count params and its parsing. Only the method name
        // and q are added.
        setMethod("photos.search")
        addParam("q", query)
    }
}
