package com.vk.cameraui

import com.vk.dto.stories.model.web.StoryBox
import com.vk.sharing.stories.StorySharingHelper

/**
 * The camera screen's modes and the contracts between its view, presenter and QR scanner.
 */
object CameraUI {

    /** The camera's modes, in the order of the tab carousel. */
    enum class States(val title: Int) {
        /**
         * The order matters: a constant's ordinal is its position in the mode carousel and its
         * scroll target, so reordering moves the tabs.
         */
        STORY(R.string.camera_mode_story),
        LIVE(R.string.camera_mode_live),
        QR_SCANNER(R.string.camera_mode_qr)
    }

    /** What the QR scanner reads of the camera screen. */
    interface CameraContext {
        val state: CameraState
        fun getCurrentState(): States
        fun getCameraParams(): CameraParams
    }

    /** Told when a QR code comes into or leaves the frame. */
    interface CameraUiDelegate {
        /**
         * Called with true when a code comes into the frame and with false when it leaves.
         */
        fun onQrDetectionChanged(detected: Boolean)
    }

    /** The scanner's flags the screen reads. */
    class CameraState {
        /**
         * Set only through setQrDetected; the presenter clears it between modes and on each
         * detection change.
         */
        var qrDetected = false
            private set
        var sharingShown = false
            private set

        fun setQrDetected(detected: Boolean) {
            qrDetected = detected
        }

        fun setSharingShown(shown: Boolean) {
            sharingShown = shown
        }
    }
}

/**
 * What the camera was opened with: where from, its first mode, the broadcast owner and story sharing.
 */
class CameraParams(
    private val ref: String,
    val entryPoint: String,
    val startState: CameraUI.States,
    private val landscape: Boolean
) {
    /**
     * 0 means no owner was given; the presenter then uses the signed-in user.
     */
    var ownerId = 0
    var isCodeReaderEnabled = true
    var sharingInfo: StorySharingHelper.SharingInfo? = null
    var storyBox: StoryBox? = null

    fun getRef() = ref

    /** The scanner was opened holding the phone sideways, so it asks to turn it. */
    fun isPortraitQr() = landscape && startState == CameraUI.States.QR_SCANNER
}
