/*
 * Builds the whole camera screen in its constructor. It inflates the layout, creates the presenter
 * and routes preview frames to the QR scanner. When the params carry them, it also adds a story
 * editor and a sharing preview, and then it starts the presenter. The presenter drives every mode
 * change through onStateChanged, which works out each control's visibility from the new mode and
 * the data loaded so far. showGallery, showFriends and showFriendsError store their data and redo
 * only their own part.
 */
package com.vk.cameraui

import android.app.Activity
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.camera.Camera1View
import com.vk.cameraui.widgets.TabLinearSnapHelper
import com.vk.cameraui.widgets.friends.BroadcastFriendsView
import com.vk.core.util.Screen
import com.vk.dto.user.UserProfile
import com.vk.extensions.doOnLaidOut
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vk.mediastore.system.AlbumEntry
import java.io.File

/**
 * The camera screen: the preview, the carousel of modes and each mode's controls.
 */
class CameraUIView(private val activity: Activity, params: CameraParams) : FrameLayout(activity),
    CameraUI.CameraContext, BroadcastFriendsView {

    /**
     * The presenter writes qrDetected here through its delegate callback.
     */
    override val state = CameraUI.CameraState()
    var presenter: CameraUIPresenter? = null
        private set

    val camera: Camera1View
    val scannerUi: View
    val qrScannerUi: QrScannerUi
    val masksButton: View?
    val photosButtonTop: View?
    val sharingImageView: ImageView?
    val friendsView: TextView
    val modesView: RecyclerView
    val galleryView: RecyclerView
    private val galleryAdapter = GalleryAdapter()
    var editorView: StoryEditorView? = null
        private set
    /**
     * The bottom inset is 0, so bottom panels keep translationY 0. The lambda reads editorView
     * when called, so it still finds the editor that init adds later.
     */
    val positions = CameraUIPositionsImpl(Screen.statusBarHeight(), 0) { editorView }
    private val previewAnchor: View
    private val snapHelper = TabLinearSnapHelper()
    private var hint: PopupWindow? = null

    /**
     * True only in scanner mode with tab 0 selected.
     */
    val isQrScannerSelected get() = presenter?.state == CameraUI.States.QR_SCANNER && qrScannerUi.selectedTab == 0

    init {
        LayoutInflater.from(activity).inflate(R.layout.camera_ui, this, true)
        // The presenter is created early, but start() runs last, because onStateChanged touches
        // every field assigned below.
        val presenter = CameraUIPresenter(this, params)
        this.presenter = presenter
        camera = findViewById(R.id.camera_view)
        previewAnchor = findViewById(R.id.anchor)
        scannerUi = findViewById(R.id.qr_layer)
        masksButton = findViewById(R.id.masks_button)
        photosButtonTop = findViewById(R.id.photos_button_top)
        sharingImageView = findViewById(R.id.sharing_image)
        friendsView = findViewById(R.id.broadcast_friends)
        modesView = findViewById(R.id.camera_modes)
        galleryView = findViewById(R.id.gallery_strip)
        galleryView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        galleryView.adapter = galleryAdapter

        qrScannerUi = QrScannerUi(this, this, presenter, ScannerUiCallbacks(this, previewAnchor))
        qrScannerUi.setCamera1View(camera)
        qrScannerUi.initViews(false)
        qrScannerUi.applyPositions(positions)
        // Frames reach the parser only in scanner mode; when getParser returns null, the frame is
        // dropped.
        camera.frameListener = { frame ->
            if (presenter.state == CameraUI.States.QR_SCANNER) qrScannerUi.getParser()?.process(frame)
        }
        masksButton?.setOnClickListener { presenter.openMasks() }
        params.sharingInfo?.let { info ->
            sharingImageView?.setImageBitmap(info.preview)
            sharingImageView?.setOnClickListener { StorySharingRunnable(activity, this, false).run() }
        }
        params.storyBox?.let { box ->
            val editor = StoryEditorView(activity)
            // Inserting at the carousel's index makes the editor draw beneath the carousel and
            // every child after it.
            addView(editor, indexOfChild(modesView), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            editorView = editor
            editor.doOnLaidOut { EditorInitRunnable(presenter, box).run() }
        }
        modesView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        modesView.adapter = ModesAdapter()
        snapHelper.attachToRecyclerView(modesView)
        presenter.start()
    }

    /**
     * Falls back to STORY while the presenter is unset.
     */
    override fun getCurrentState() = presenter?.state ?: CameraUI.States.STORY

    override fun getCameraParams() = presenter!!.params

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Both are posted so they run after attachment has finished.
        post(TextAnimationRunnable(qrScannerUi.rootView.findViewById(R.id.qr_camera_text)))
        post { CameraInitLambda(activity, this).invoke() }
    }

    override fun onDetachedFromWindow() {
        // The hint popup is dismissed so it does not stay up after the view leaves the window.
        hint?.dismiss()
        super.onDetachedFromWindow()
    }

    fun setHint(hint: PopupWindow?) {
        this.hint = hint
    }

    fun onStateChanged(newState: CameraUI.States) {
        modesView.adapter?.notifyDataSetChanged()
        // A mode's ordinal equals its carousel position, since the adapter lists States.values()
        // in order; LIVE scrolls to 1.
        snapHelper.smoothScrollToPosition(newState.ordinal)
        val qr = newState == CameraUI.States.QR_SCANNER
        scannerUi.setVisible(qr)
        qrScannerUi.setScanningEnabled(qr && qrScannerUi.selectedTab == 0)
        // The friends line shows only in LIVE and only once showFriends or showFriendsError has
        // given it text.
        friendsView.setVisible(newState == CameraUI.States.LIVE && friendsView.text.isNotEmpty())
        masksButton?.setVisible(newState == CameraUI.States.STORY)
        // The gallery strip stays hidden until loaded entries exist.
        galleryView.setVisible(newState == CameraUI.States.STORY && galleryAdapter.entries.isNotEmpty())
        editorView?.setVisible(newState == CameraUI.States.STORY)
        sharingImageView?.setVisible(newState == CameraUI.States.STORY && getCameraParams().sharingInfo != null)
        photosButtonTop?.setVisible(false)
        previewAnchor.alpha = 1f
        modesView.setVisible(true)
    }

    fun hideNonScannerViews() {
        masksButton?.setVisible(false)
        sharingImageView?.setVisible(false)
        friendsView.setVisible(false)
        modesView.setVisible(true)
    }

    fun showMyQrViews() {
        modesView.setVisible(false)
    }

    /**
     * readCode gates scanning only in code-reader mode; clearMatrix also resets the detected flag.
     */
    fun setScannerMode(isCodeReaderMode: Boolean, readCode: Boolean, clearMatrix: Boolean) {
        qrScannerUi.setScanningEnabled(isCodeReaderMode && readCode)
        if (clearMatrix) state.setQrDetected(false)
    }

    fun showQrScannerContent() {
        previewAnchor.alpha = 1f
        qrScannerUi.selectScannerTab()
    }

    fun showMyQrContent() {
        previewAnchor.alpha = 0f
    }

    override fun showFriends(friends: List<UserProfile>, totalCount: Int, isGroup: Boolean) {
        // A profile without fullName falls back to its non-null first and last names. For example,
        // two friends with totalCount 5 give "A, B · " plus the plural string for 5, and an empty
        // list gives only the plural string.
        val names = friends.joinToString(", ") { it.fullName ?: listOfNotNull(it.firstName, it.lastName).joinToString(" ") }
        val total = resources.getQuantityString(if (isGroup) R.plurals.camera_live_members else R.plurals.camera_live_friends, totalCount, totalCount)
        friendsView.text = if (names.isEmpty()) total else "$names · $total"
        friendsView.setVisible(presenter?.state == CameraUI.States.LIVE)
    }

    fun showGallery(entries: List<AlbumEntry>) {
        galleryAdapter.entries = entries
        galleryAdapter.notifyDataSetChanged()
        // Visibility follows the current mode; entries that arrive in another mode appear when
        // onStateChanged switches to STORY.
        galleryView.setVisible(presenter?.state == CameraUI.States.STORY && entries.isNotEmpty())
    }

    fun showFriendsError() {
        friendsView.setText(R.string.camera_live_friends_error)
        friendsView.setVisible(presenter?.state == CameraUI.States.LIVE)
    }

    private inner class ModesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = CameraUI.States.values().size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context).apply {
            gravity = Gravity.CENTER
            setPadding(Screen.dp(16), 0, Screen.dp(16), 0)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val mode = CameraUI.States.values()[position]
            (holder.itemView as TextView).apply {
                setText(mode.title)
                // The selected tab is fully opaque and the others are at 0.6; a click asks the
                // presenter for that mode, and the presenter ignores the mode it is already in.
                isSelected = mode == presenter?.state
                alpha = if (isSelected) 1f else 0.6f
                setOnClickListener { presenter?.setState(mode) }
            }
        }
    }

    private class GalleryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var entries = emptyList<AlbumEntry>()

        override fun getItemCount() = entries.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(VKImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(CameraUIPresenter.previewWidth, CameraUIPresenter.previewHeight)
        }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as VKImageView).load(Uri.fromFile(File(entries[position].path!!)).toString())
        }
    }

    companion object {
        fun refreshCameraUi(view: CameraUIView) {
            // Redraws the controls for the current mode; does nothing without a presenter.
            view.presenter?.let { view.onStateChanged(it.state) }
        }
    }
}
