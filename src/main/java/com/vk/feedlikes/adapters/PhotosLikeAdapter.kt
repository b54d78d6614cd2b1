package com.vk.feedlikes.adapters

import android.view.ViewGroup
import com.vk.dto.photo.Photo
import com.vk.feedlikes.viewholders.PhotoLikeViewHolder
import com.vk.lists.SimpleAdapter

/**
 * The liked photos of the strip, each opening the full-screen viewer over all of them.
 */
class PhotosLikeAdapter : SimpleAdapter<Photo, PhotoLikeViewHolder>() {

    /**
     * -1 for a null photo or one that is not in the list.
     */
    fun indexOf(photo: Photo?) = list.indexOf(photo)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PhotoLikeViewHolder(parent, this)

    override fun onBindViewHolder(holder: PhotoLikeViewHolder, position: Int) = holder.bind(getItemAt(position))
}
