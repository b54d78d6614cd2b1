/*
 * Opens the picker host in two ways and shows what came back. The photo button asks for up to
 * three photos. The avatar, crop and sticker buttons ask for one photo in the matching edit mode.
 * onActivityResult uses the request code to choose between a list of photos and the URI of an
 * edited file.
 */
package com.vk.attachpicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.attachpicker.base.BaseAttachPickerFragment
import com.vk.attachpicker.fragment.PhotoPickerFragment
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.photo.Photo
import com.vtosters.lite.R

/**
 * The shell's entry to the picker and the photo screens: one button for each, and what the last one
 * returned.
 */
class AttachHomeFragment : FragmentImpl() {

    private var resultView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Buttons are added to the column in call order, each running its action on click.
        fun button(title: Int, action: () -> Unit) = root.addView(Button(context).apply {
            setText(title)
            setOnClickListener { action() }
        })
        button(R.string.attach_photos) { pickPhotos() }
        button(R.string.attach_avatar) { pickToEdit(AttachActivity.EDIT_AVATAR) }
        button(R.string.attach_crop) { pickToEdit(AttachActivity.EDIT_CROP) }
        button(R.string.attach_edit) { pickToEdit(AttachActivity.EDIT_STICKERS) }
        resultView = TextView(context).also { root.addView(it) }
        return root
    }

    private fun pickPhotos() {
        // Allowed and maximum counts are both 3, so the picker can return at most three photos.
        val args = BaseAttachPickerFragment.Builder(PhotoPickerFragment::class.java).withAllowedCount(MAX_PHOTOS).withMaxCount(MAX_PHOTOS).args
        startActivityForResult(AttachActivity.intent(requireActivity(), PhotoPickerFragment::class.java, args), REQUEST_PHOTOS)
    }

    private fun pickToEdit(mode: String) {
        val args = Bundle().apply {
            // The edit mode rides in the picker's arguments; AttachActivity.intent copies them
            // into the intent, where the host reads them back.
            putBoolean("single", true)
            putString(AttachActivity.EXTRA_EDIT, mode)
        }
        startActivityForResult(AttachActivity.intent(requireActivity(), PhotoPickerFragment::class.java, args), REQUEST_EDIT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results leave the last text unchanged.
        if (requestCode == REQUEST_PHOTOS && resultCode == Activity.RESULT_OK) {
            // A missing intent or list shows as an empty selection, and the photos are joined with
            // ", ".
            val photos = data?.getParcelableArrayListExtra<Photo>(PhotoPickerFragment.KEY_PHOTOS).orEmpty()
            resultView?.text = getString(R.string.attach_picked, photos.joinToString())
        } else if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            // After an edit, only the URI of the edited file under SelectionContext.EXTRA_URI is
            // shown.
            resultView?.text = getString(R.string.attach_picked, data?.getParcelableExtra<Uri>(SelectionContext.EXTRA_URI))
        }
    }

    override fun onDestroyView() {
        // The text view is dropped with the view; a result that comes in later passes through the
        // safe call without updating anything.
        resultView = null
        super.onDestroyView()
    }

    private companion object {
        const val REQUEST_PHOTOS = 1
        const val REQUEST_EDIT = 2
        const val MAX_PHOTOS = 3
    }
}
