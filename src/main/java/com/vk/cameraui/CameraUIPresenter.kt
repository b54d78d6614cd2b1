package com.vk.cameraui

import com.vk.bridges.AuthBridge
import com.vk.cameraui.widgets.friends.BroadcastFriendsPresenter
import com.vk.core.util.Screen
import io.reactivex.disposables.Disposable

/**
 * The camera screen's logic: its current mode, the QR scanner's detections and a live broadcast's friends.
 */
class CameraUIPresenter(val view: CameraUIView, val params: CameraParams) : CameraUI.CameraUiDelegate {

    var state = params.startState
        private set
    val broadcastFriends = BroadcastFriendsPresenter(view)
    private var friendsRequest: Disposable? = null

    fun setState(newState: CameraUI.States) {
        if (newState == state) return
        state = newState
        view.onStateChanged(newState)
        if (newState == CameraUI.States.LIVE) loadBroadcastFriends()
    }

    fun start() {
        view.onStateChanged(state)
        if (state == CameraUI.States.LIVE) loadBroadcastFriends()
    }

    private fun loadBroadcastFriends() {
        friendsRequest?.dispose()
        broadcastFriends.setOwnerId(if (params.ownerId != 0) params.ownerId else AuthBridge.get().getUserId())
        friendsRequest = broadcastFriends.observeFriends().subscribe({}, { view.showFriendsError() })
    }

    fun clearTemporaryState() {
        view.state.setQrDetected(false)
    }

    /** Masks are a story effect: opening them brings the story mode. */
    fun openMasks() = setState(CameraUI.States.STORY)

    override fun onQrDetectionChanged(detected: Boolean) {
        view.state.setQrDetected(detected)
    }

    fun onDestroy() {
        friendsRequest?.dispose()
        broadcastFriends.onDestroy()
    }

    companion object {
        val previewWidth get() = Screen.dp(48)
        val previewHeight get() = Screen.dp(64)
    }
}
