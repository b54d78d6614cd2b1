/*
 * Drives the avatar flow from end to end with native graphics. Clicking the account avatar starts
 * AvatarPickerActivity, and its first dialog item asks a camera app for a photo. The test writes a
 * 300×200 JPEG to the file the picker asked for and returns RESULT_OK. It then waits for the crop
 * view and presses done. The picker must finish with a square image, and handing that result back
 * to the account screen shows a toast.
 */
package com.vk.avatarpicker

import android.Manifest
import android.app.Activity
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import com.vk.account.AccountTestBase
import com.vk.crop.CropImageView
import com.vkontakte.android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AvatarPickerTest : AccountTestBase() {

    @Test
    fun takesAPhotoCropsItSquareAndShowsItInTheSettings() {
        // The camera permission and a resolvable handler for ACTION_IMAGE_CAPTURE let the capture
        // intent be started.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Camera" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)

        click(R.id.account_avatar)
        val pickerIntent = shadowOf(activity).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(AvatarPickerActivity::class.java, pickerIntent).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        idle()

        val cameraRequest = shadowOf(picker).nextStartedActivityForResult.intent
        // No camera runs, so the test writes the photo itself to the file the picker named in
        // EXTRA_OUTPUT.
        val photo = File(cameraRequest.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        photo.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(picker).receiveResult(cameraRequest, Activity.RESULT_OK, null)
        idle()
        val cropView = picker.findViewById<CropImageView>(R.id.crop_image_view)
        // The crop overlay is set up asynchronously, so the done button is pressed only once the
        // crop width is non-zero.
        waitFor { cropView.overlayView().cropWidth > 0 }
        click(R.id.done_button, picker.window.decorView)
        waitFor { picker.isFinishing }

        val result = shadowOf(picker).resultIntent
        val avatar = File(result.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).inputStream().use { BitmapFactory.decodeStream(it) }
        // The 300×200 source must come back with equal width and height.
        assertEquals(avatar.width, avatar.height)
        // The picker's result code and intent are passed back to the account screen, which reacts
        // with the toast.
        shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker).resultCode, result)
        assertEquals("The photo is ready", ShadowToast.getTextOfLatestToast())
    }
}
