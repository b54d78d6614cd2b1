package com.vk.cameraui.builder

import android.graphics.Bitmap
import com.vk.cameraui.CameraFragment
import com.vk.cameraui.CameraUI
import com.vk.navigation.Navigator

/**
 * Opens the camera screen in the shell; [ref] and [entryPoint] name the screen it was opened from.
 */
class CameraBuilder(ref: String, entryPoint: String) : Navigator(CameraFragment::class.java) {

    init {
        args.putString(CameraFragment.ARG_REF, ref)
        args.putString(CameraFragment.ARG_ENTRY_POINT, entryPoint)
    }

    /** Picks the mode the camera starts in: the QR scanner when opened for a code or from discover's search bar, else stories. */
    fun prepare() = apply {
        // A missing ref reads as empty and leads to STORY.
        val ref = args.getString(CameraFragment.ARG_REF).orEmpty()
        // For example, a ref of "discover_search" or any ref containing "qr" opens the scanner.
        val state = if (ref.contains("qr") || ref.startsWith("discover")) CameraUI.States.QR_SCANNER else CameraUI.States.STORY
        args.putString(CameraFragment.ARG_STATE, state.name)
    }

    /**
     * prepare() and setState write the same key; whichever is called last wins.
     */
    fun setState(state: CameraUI.States) = apply { args.putString(CameraFragment.ARG_STATE, state.name) }

    /**
     * 0 means the signed-in user.
     */
    fun setOwnerId(ownerId: Int) = apply { args.putInt(CameraFragment.ARG_OWNER_ID, ownerId) }

    /** Opens the story editor with a web app's story box, given as its JSON. */
    fun setStoryBox(json: String) = apply { args.putString(CameraFragment.ARG_STORY_BOX, json) }

    /** Opens the camera to share [link], shown as [preview], to a story. */
    fun setSharing(link: String, preview: Bitmap?) = apply {
        args.putString(CameraFragment.ARG_SHARING_LINK, link)
        // The preview may be null; the fragment then passes null on into the sharing info.
        args.putParcelable(CameraFragment.ARG_SHARING_PREVIEW, preview)
    }
}
