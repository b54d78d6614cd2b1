/*
 * Lets the user pick an image from the camera or the in-app photo gallery, then sends it through a
 * square crop screen. The cropped file's Uri is returned as the activity result. The launch
 * intent's "source" extra picks the path, and without it a dialog offers both. Camera and gallery
 * both ask for permissions first, and a refusal, a cancelled capture or an emptied back stack ends
 * with RESULT_CANCELED. Both paths lead to showCropFragment, and onCropped returns RESULT_OK with
 * the Uri under MediaStore.EXTRA_OUTPUT.
 */
package com.vk.avatarpicker

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import b.h.g.m.CameraUtils
import b.h.g.m.FileUtils
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.permission.PermissionHelper
import com.vk.photogallery.dto.GalleryState
import com.vk.photogallery.dto.MultiImageSelectState

class AvatarPickerActivity : AppCompatActivity(), PhotoGalleryFragment.Listener, CropFragment.Listener {

    /**
     * Enum values are Serializable, so they travel in the "source" intent extra; titleId labels
     * each dialog item.
     */
    private enum class ImageSource(val titleId: Int) {
        CAMERA(R.string.img_picker_dialog_item_camera),
        GALLERY(R.string.img_picker_dialog_item_gallery)
    }

    companion object Launcher {

        private val containerId = R.id.root_view

        /**
         * Dialog items are built from this array and the clicked index is looked up in it again,
         * so both uses share one order.
         */
        private val sources = ImageSource.values()

        fun createGalleryIntent(context: Context): Intent {
            return createIntent(context)
                .putExtra("source", ImageSource.GALLERY)
        }

        fun createCameraIntent(context: Context): Intent {
            return createIntent(context)
                .putExtra("source", ImageSource.CAMERA)
        }

        /**
         * No "source" extra is added here, so onCreate falls through to the source picker dialog.
         */
        fun startForResult(fragment: Fragment, requestCode: Int) {
            val context = fragment.requireContext()
            fragment.startActivityForResult(createIntent(context), requestCode)
        }

        private fun createIntent(context: Context): Intent {
            return Intent(context, AvatarPickerActivity::class.java)
        }

    }

    /**
     * Saved in onSaveInstanceState so a recreated activity does not launch the camera, gallery or
     * dialog a second time.
     */
    private var sourceStarted = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("sourceStarted", sourceStarted)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Disable all transitions
        overridePendingTransition(0, 0)

        setContentView(R.layout.activity_image_picker)

        sourceStarted = savedInstanceState?.getBoolean("sourceStarted") ?: false
        // A missing extra casts to null and shows the picker; the block is skipped entirely once a
        // source has started.
        if (!sourceStarted) when (intent.getSerializableExtra("source") as ImageSource?) {
            null -> showSourcePicker()
            ImageSource.GALLERY -> openGallery()
            ImageSource.CAMERA -> openCamera()
        }
    }

    // from PhotoGalleryFragment.Listener and CropFragment.Listener
    override fun onBackRequested() {
        onBackPressed()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onPhotoSelected(state: GalleryState) {
        // Only a MultiImageSelectState starts cropping; the path of its current option is the
        // image to crop.
        if (state is MultiImageSelectState) {
            val uri = state.getCurrentOption().path
            showCropFragment(uri)
        }
    }

    override fun onCropped(uri: Uri) {
        setResult(Activity.RESULT_OK, Intent().putExtra(MediaStore.EXTRA_OUTPUT, uri))
        finish()
    }

    private fun showCropFragment(uri: Uri) {
        // The crop screen gets its own back stack entry, so back from it returns to the gallery
        // when the gallery is below it; commitAllowingStateLoss lets the commit run even after
        // state has been saved.
        supportFragmentManager.beginTransaction()
            .add(containerId, CropFragment.newInstance(uri))
            .addToBackStack("crop")
            .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request codes handed out by CameraUtils.registerNewFile are handled here; any other
        // result is ignored.
        if (CameraUtils.isRegistered(requestCode)) {
            if (resultCode == Activity.RESULT_OK) {
                val file = CameraUtils.getFile(requestCode)
                if (file != null) {
                    val uri = FileUtils.uriFromFile(file)
                    showCropFragment(uri)
                }
            } else {
                cancel()
            }
        }
    }

    override fun onBackPressed() {
        // super pops the top entry first, so the count is checked afterwards; camera then crop
        // leaves 1 entry, back pops it to 0 and cancels, while gallery then crop leaves 2 and back
        // returns to the gallery.
        super.onBackPressed()
        val fm = supportFragmentManager
        if (fm.backStackEntryCount == 0) {
            cancel()
        }
    }

    private fun cancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun openCamera() {
        // Set before any check, so even a cancelled attempt counts as started.
        sourceStarted = true
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // No app can handle image capture, so the picker ends cancelled rather than failing to
        // start one.
        if (intent.resolveActivity(packageManager) == null) {
            cancel()
            return
        }

        // The returned request code is tied to the new file, which onActivityResult recovers with
        // getFile; the camera app writes the photo to that file's Uri.
        val cameraData = CameraUtils.registerNewFile(false)
        val requestCode = cameraData.first!!
        val outputUri = FileUtils.uriFromFile(cameraData.second)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)

        // The capture intent is started only after camera permissions are granted; a denial
        // cancels.
        PermissionHelper.requestPermissions(
            this,
            PermissionHelper.cameraPermissions,
            R.string.permissions_intent_photo,
            R.string.permissions_intent_photo_settings,
            { startActivityForResult(intent, requestCode) },
            { cancel() }
        )
    }

    private fun openGallery() {
        sourceStarted = true
        // The gallery fragment is added only once storage permission is granted, with its own back
        // stack entry.
        PermissionHelper.requestPermissions(
            this,
            PermissionHelper.storagePermissions,
            R.string.permissions_storage,
            R.string.permissions_storage,
            {
                supportFragmentManager.beginTransaction()
                    .add(containerId, PhotoGalleryFragment.newInstance())
                    .addToBackStack("gallery")
                    .commitAllowingStateLoss()
            },
            { cancel() }
        )
    }

    private fun showSourcePicker() {
        val sourceNames = sources.map { getString(it.titleId) }.toTypedArray()
        // The dialog is themed with the current theme; dismissing it without a choice cancels the
        // picker.
        val builder = VkAlertDialog.Builder(ContextThemeWrapper(this, VKThemeHelper.currentThemeResId()))
        builder.setItems(sourceNames, DialogInterface.OnClickListener { _, i ->
            when (sources[i]) {
                ImageSource.CAMERA -> openCamera()
                ImageSource.GALLERY -> openGallery()
            }
        })
        builder.setOnCancelListener { cancel() }
            .show()
    }

}
