/*
 * Binds one tag row whose checkbox shows whether the tag is in the adapter's shared selectedTags
 * collection. Tapping anywhere on the row flips the checkbox and adds the tag to selectedTags or
 * removes it, so that collection holds the selection state across rows.
 */
package com.vk.fave.fragments.holders

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.vk.emoji.Emoji
import com.vk.fave.entities.FaveTag
import com.vk.fave.fragments.adapters.TagsSelectedAdapter
import com.vtosters.lite.R
import com.vtosters.lite.ui.holder.RecyclerHolder

class CustomizeTagHolder(
    parent: ViewGroup,
    private val adapter: TagsSelectedAdapter
) : RecyclerHolder<FaveTag>(R.layout.fave_list_tag_os_customizable, parent) {

    private val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.tag_checkbox)

    private val tagName: TextView = itemView.findViewById(R.id.tag_name)

    init {
        itemView.setBackgroundResource(R.drawable.ripple_white_flat)
        itemView.setOnClickListener {
            toggleSelection()
        }

        // The checkbox is not clickable, so only the row click changes it, and the box and
        // selectedTags stay in step.
        checkBox.isClickable = false
    }

    private fun toggleSelection() {
        checkBox.isChecked = !checkBox.isChecked
        if (checkBox.isChecked) {
            adapter.selectedTags.add(item!!)
        } else {
            adapter.selectedTags.remove(item)
        }
    }

    /**
     * A null tag leaves the views unchanged. The checked state is read from selectedTags again on
     * each bind, so it is correct for whichever tag the row now shows.
     */
    override fun onBind(tag: FaveTag?) {
        tag?.let {
            tagName.text = Emoji.getInstance().replaceEmoji(it.name)
            checkBox.isChecked = adapter.selectedTags.contains(tag)
        }
    }
}
