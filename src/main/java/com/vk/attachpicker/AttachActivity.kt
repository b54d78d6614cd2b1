/*
 * Hosts a picker fragment named in the intent under its toolbar, with a bottom counter that other
 * screens update through a local "count" broadcast. A tap on the counter asks the picker for its
 * result. With an edit mode in the intent, a single picked photo is first loaded as a bitmap and
 * opened in the avatar, sticker or crop screen. The edited image is then written to a temporary
 * JPEG, and that file's result is returned.
 */
package com.vk.attachpicker

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import b.h.g.m.FileUtils
import com.vk.attachpicker.base.BaseAttachPickerFragment
import com.vk.attachpicker.fragment.PhotoPickerFragment
import com.vk.attachpicker.image.ImageState
import com.vk.attachpicker.screen.AvatarAreaSelectionScreen
import com.vk.attachpicker.screen.CropScreen
import com.vk.attachpicker.screen.EditorScreen
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.crop.CropAspectRatio
import com.vk.dto.photo.Photo
import com.vk.imageloader.VKImageLoader
import com.vk.medianative.MediaImageEncoder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.vk.attachpicker.widget.AttachCounterView
import com.vtosters.lite.R

/**
 * Hosts one picker screen, named by the [EXTRA_FRAGMENT] class, with its toolbar on top and the
 * count of picked items at the bottom; a tap on the count returns them.
 */
class AttachActivity : AppCompatActivity(), AttachResulter {

    private lateinit var root: LinearLayout
    private lateinit var counter: AttachCounterView
    private var editing: Disposable? = null

    /**
     * The counter hides itself at 0 and shows for any positive count; a broadcast without "count"
     * reads as 0 and hides it.
     */
    private val countReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val count = intent.getIntExtra("count", 0)
            counter.setCount(count)
            counter.visibility = if (count > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The content frame has height 0 and weight 1, so it takes all space the counter leaves.
        root.addView(FrameLayout(this).apply { id = CONTENT_ID }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        counter = AttachCounterView(this).apply {
            id = R.id.count
            gravity = Gravity.CENTER
            visibility = View.GONE
            setOnClickListener { finishWithSelection() }
        }
        root.addView(counter, ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.attach_picker_counter_height))
        setContentView(root)
        // The receiver is registered before the fragment is added, so counts sent while the picker
        // starts are not lost; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(countReceiver, IntentFilter("count"))
        // After recreation the fragment manager restores the picker itself, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            val fragmentClass = intent.getStringExtra(EXTRA_FRAGMENT) ?: return finish()
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass)
            // The picker gets all intent extras as its arguments, including the edit mode and the
            // fragment class name.
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(CONTENT_ID, fragment).commitNow()
        }
    }

    override fun onStart() {
        super.onStart()
        // On each start the picker's toolbar is moved from its current parent to the top of the
        // root, unless it is already there.
        val toolbar = (supportFragmentManager.findFragmentById(CONTENT_ID) as? SupportExternalToolbarContainer)?.getToolbarContainer(this)
        if (toolbar != null && toolbar.parent !== root) {
            (toolbar.parent as? ViewGroup)?.removeView(toolbar)
            toolbar.visibility = View.VISIBLE
            root.addView(toolbar, 0)
        }
    }

    override fun onDestroy() {
        editing?.dispose()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(countReceiver)
        super.onDestroy()
    }

    private fun finishWithSelection() {
        val picker = supportFragmentManager.findFragmentById(CONTENT_ID) as? BaseAttachPickerFragment<*, *> ?: return
        picker.finishWithSelection()
        // If the picker returns no data, an empty intent is sent back as the result.
        finishWithResult(picker.getResultData() ?: Intent())
    }

    override fun finishWithResult(result: Intent) {
        val photo = result.getParcelableExtra<Photo>(PhotoPickerFragment.KEY_PHOTO)
        val mode = intent.getStringExtra(EXTRA_EDIT)
        // Editing runs only when the result holds a single photo and the intent asked for an edit
        // mode; otherwise the result is returned as it is.
        if (photo != null && mode != null) {
            val uri = Uri.parse(photo.getImageByWidth(Screen.width()).url)
            // The bitmap is decoded on the io scheduler and edited on the main thread, and a
            // failure shows an error toast without finishing. The subscription is kept so
            // onDestroy can dispose it.
            editing = VKImageLoader.loadBitmap(uri).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ edit(it, mode) }, { ToastUtils.show(R.string.attach_common_error) })
            // The activity stays open; the editor screens call finishWithResult again with the
            // result built from the edited file.
            return
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    /** Opens the screen of [mode] on [bitmap]: the square avatar area, stickers, or crop, rotation and straightening. */
    internal fun edit(bitmap: Bitmap, mode: String) {
        // Any mode other than avatar or stickers, including unknown strings, falls through to the
        // crop screen.
        if (mode == EDIT_AVATAR) return AvatarAreaSelectionScreen(bitmap).show(this)
        if (mode == EDIT_STICKERS) return EditorScreen(bitmap) { edited, clickables ->
            finishWithResult(SelectionContext.resultFromFile(encode(edited)).putExtra(EditorScreen.EXTRA_CLICKABLE_STICKERS, clickables.toString()))
        }.show(this)
        val state = ImageState(bitmap)
        CropScreen(state, object : CropScreen.CropListener {
            // The rectangle spans the screen width and divides it by angle for its height: on a
            // 1080-pixel screen, angle 2 gives 1080 by 540.
            override fun getRotatedRect(angle: Float) = RectF(0f, 0f, Screen.width().toFloat(), Screen.width() / angle)

            override fun onImageReady(bitmap: Bitmap, matrix: Matrix) {}

            override fun onCropApplied(cropBounds: RectF) {
                // The aspect sent back is the crop's width over its height, so a 800 by 600 crop
                // gives about 1.33; the angle is the straighten angle of the image state.
                finishWithResult(SelectionContext.resultFromFile(encode(state.getPreviewBitmap())).putExtra(EXTRA_ASPECT, cropBounds.width() / cropBounds.height())
                    .putExtra(EXTRA_ANGLE, state.getGeometryState().straightenAngle))
            }

            override fun onAspectRatioChanged(ratio: CropAspectRatio?) {}
        }, CropAspectRatio.FREE).show(this)
    }

    /**
     * The bitmap is written as a JPEG into a new temporary file, and that file is returned.
     */
    private fun encode(bitmap: Bitmap) = FileUtils.createTempImageFile().also { MediaImageEncoder.encodeJpeg(bitmap, it) }

    companion object {
        const val EXTRA_FRAGMENT = "fragment"
        /** With a single pick, opens the picked photo in [EDIT_AVATAR], [EDIT_STICKERS] or [EDIT_CROP] before returning. */
        const val EXTRA_EDIT = "edit"
        const val EDIT_AVATAR = "avatar"
        const val EDIT_CROP = "crop"
        const val EDIT_STICKERS = "stickers"
        const val EXTRA_ASPECT = "aspect"
        const val EXTRA_ANGLE = "angle"
        /**
         * The content frame, findFragmentById and the fragment transaction all use this one id.
         */
        private const val CONTENT_ID = android.R.id.content + 1

        /** The intent that opens [fragmentClass] in this host with [args]. */
        @JvmStatic
        fun intent(activity: Activity, fragmentClass: Class<out Fragment>, args: Bundle): Intent =
            Intent(activity, AttachActivity::class.java).putExtras(args).putExtra(EXTRA_FRAGMENT, fragmentClass.name)
    }
}
