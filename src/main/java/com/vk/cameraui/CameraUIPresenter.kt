package com.vk.cameraui

import com.vk.attachpicker.stickers.ISticker
import com.vk.bridges.AuthBridge
import com.vk.cameraui.widgets.friends.BroadcastFriendsPresenter
import com.vk.core.util.Screen
import com.vk.dto.stories.model.web.StoryBox
import com.vk.mediastore.system.AlbumEntry
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The camera screen's logic: its current mode, the QR scanner's detections and a live broadcast's friends.
 */
class CameraUIPresenter(val view: CameraUIView, val params: CameraParams) : CameraUI.CameraUiDelegate {

    var state = params.startState
        private set
    val broadcastFriends = BroadcastFriendsPresenter(view)
    private var friendsRequest: Disposable? = null
    private var galleryRequest: Disposable? = null
    private var stickersRequest: Disposable? = null

    fun setState(newState: CameraUI.States) {
        // Choosing the current mode again does nothing, so tapping the selected tab reloads
        // nothing.
        if (newState == state) return
        state = newState
        view.onStateChanged(newState)
        onModeOpened()
    }

    fun start() {
        // Applies the start mode without the equality check that setState makes.
        view.onStateChanged(state)
        onModeOpened()
    }

    private fun onModeOpened() {
        // Friends are reloaded every time LIVE opens; the earlier request is disposed first.
        if (state == CameraUI.States.LIVE) loadBroadcastFriends()
        // The gallery loads once per presenter: galleryRequest stays set after the first load,
        // even a failed one.
        if (state == CameraUI.States.STORY && galleryRequest == null) loadGallery()
    }

    /** The strip of recent photos and videos a story can be made of; empty when the media store can't be read. */
    private fun loadGallery() {
        // The application context keeps the background load from holding the activity.
        val context = view.context.applicationContext
        galleryRequest = Observable.fromCallable { AlbumEntry.loadRecent(context, GALLERY_SIZE) }
            .flatMap { Observable.create(AlbumEntriesSource(it)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.showGallery(it) }, { view.showGallery(emptyList()) })
    }

    /** Loads [box]'s stickers placed in an editor of [width] by [height]; a sticker whose image can't be read is left out. */
    fun showStickers(box: StoryBox, width: Int, height: Int, onLoaded: (List<ISticker>) -> Unit) {
        // The previous load is disposed first, so stickers of an older box can't arrive after
        // newer ones.
        stickersRequest?.dispose()
        stickersRequest = Observable.fromCallable<List<ISticker>> { box.stickers.mapNotNull { StoryEditorView.ImageSticker.load(it, width, height) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StickersConsumer(onLoaded))
    }

    private fun loadBroadcastFriends() {
        friendsRequest?.dispose()
        // An owner id of 0 means the signed-in user's own broadcast.
        broadcastFriends.setOwnerId(if (params.ownerId != 0) params.ownerId else AuthBridge.get().getUserId())
        // Only errors are handled here.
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
        // Every request is disposed; a result that arrives later is never delivered to the view.
        friendsRequest?.dispose()
        galleryRequest?.dispose()
        stickersRequest?.dispose()
        broadcastFriends.onDestroy()
    }

    companion object {
        /**
         * The strip shows at most 20 recent entries.
         */
        private const val GALLERY_SIZE = 20
        /**
         * Read on each access, in pixels: 48 by 64 dp.
         */
        val previewWidth get() = Screen.dp(48)
        val previewHeight get() = Screen.dp(64)
    }
}
