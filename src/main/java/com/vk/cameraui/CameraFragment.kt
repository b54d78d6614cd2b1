/*
 * Builds the camera screen's view from the arguments a navigator wrote, filling a default for each
 * missing key. When the view is destroyed, it tears the presenter down. The cameraView reference
 * is held only between onCreateView and onDestroyView.
 */
package com.vk.cameraui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.Screen
import com.vk.dto.stories.model.web.StoryBox
import com.vk.sharing.stories.StorySharingHelper

/**
 * The camera screen: hosts [CameraUIView] with the parameters [com.vk.cameraui.builder.CameraBuilder] put in its arguments.
 */
class CameraFragment : FragmentImpl() {

    var cameraView: CameraUIView? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arguments ?: Bundle()
        // A missing state means STORY; a name that matches no mode makes valueOf throw.
        val state = args.getString(ARG_STATE)?.let { CameraUI.States.valueOf(it) } ?: CameraUI.States.STORY
        val params = CameraParams(
            args.getString(ARG_REF) ?: "shell",
            args.getString(ARG_ENTRY_POINT) ?: "shell",
            state,
            Screen.isLandscape(inflater.context)
        )
        // getInt gives 0 when the key is absent, and the presenter reads 0 as the signed-in user's
        // id.
        params.ownerId = args.getInt(ARG_OWNER_ID)
        // Sharing info is set only when a link is present; a missing preview gives a null bitmap.
        params.sharingInfo = args.getString(ARG_SHARING_LINK)?.let { link ->
            StorySharingHelper.SharingInfo(link, args.getParcelable(ARG_SHARING_PREVIEW))
        }
        params.storyBox = args.getString(ARG_STORY_BOX)?.let { StoryBox(it) }
        return CameraUIView(requireActivity(), params).also { cameraView = it }
    }

    override fun onDestroyView() {
        // The presenter is destroyed before the reference is dropped, so it can dispose its
        // pending requests.
        cameraView?.presenter?.onDestroy()
        cameraView = null
        super.onDestroyView()
    }

    companion object {
        const val ARG_REF = "camera_ref"
        const val ARG_ENTRY_POINT = "camera_entry_point"
        const val ARG_STATE = "camera_state"
        const val ARG_OWNER_ID = "camera_owner_id"
        const val ARG_SHARING_LINK = "camera_sharing_link"
        const val ARG_SHARING_PREVIEW = "camera_sharing_preview"
        const val ARG_STORY_BOX = "camera_story_box"
    }
}
