package com.vk.fave.fragments.adapters

import android.view.ViewGroup
import com.vk.fave.entities.FaveTag
import com.vk.fave.fragments.holders.CustomizeTagHolder
import com.vk.lists.SimpleAdapter

/**
 * All the user's tags, each with a check box; [selectedTags] holds the checked ones.
 */
class TagsSelectedAdapter(tags: List<FaveTag>, selected: Collection<FaveTag>) : SimpleAdapter<FaveTag, CustomizeTagHolder>() {

    /**
     * Copied into a new set, so checking and unchecking here leaves the caller's collection alone.
     */
    val selectedTags = HashSet(selected)

    init {
        setItems(tags)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CustomizeTagHolder(parent, this)

    override fun onBindViewHolder(holder: CustomizeTagHolder, position: Int) = holder.bind(getItemAt(position))
}
