/*
 * Exercises IntentUtils.resolveIntentFile, which turns a picked Uri into a file while a progress
 * dialog is shown. Robolectric supplies the content bytes through a registered input stream, or
 * video metadata through ShadowMediaMetadataRetriever. The io scheduler is a TestScheduler, so
 * background work waits until finishBackgroundWork runs it and then drains the main looper. Each
 * outcome lands in results through the callback, so a test can check that exactly one file, one
 * error, or nothing was reported.
 */
package com.vk.core.util

import android.app.Dialog
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.vtosters.lite.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayInputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IntentUtilsPickTest {

    /**
     * Holding io work on a TestScheduler keeps the dialog visible until the test chooses to finish
     * the work.
     */
    private val io = TestScheduler()
    /**
     * Lazy, so the activity is built inside the test, after setUp has installed the io handler.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    /**
     * Keeps callback outcomes in arrival order: the string "error" for onError and the File for
     * onFileReady.
     */
    private val results = ArrayList<Any>()
    private val callback = object : IntentUtils.FileResultCallback {
        override fun onError() {
            results.add("error")
        }

        override fun onFileReady(file: File) {
            results.add(file)
        }
    }

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { io }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
    }

    private fun pick(content: ByteArray): Dialog {
        // Putting the byte count in the path gives each content size its own Uri registration.
        val uri = Uri.parse("content://com.example.gallery/items/${content.size}")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(content))
        IntentUtils.resolveIntentFile(activity, Intent().setData(uri), callback)
        return ShadowDialog.getLatestDialog()
    }

    private fun finishBackgroundWork() {
        // Runs the queued io actions first, then idles the main looper so the results they post
        // back reach the callback.
        io.triggerActions()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun pickedVideoIsCheckedBehindProgressDialog() {
        val video = File(activity.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) }
        val source = DataSource.toDataSource(video.path)
        // The registered duration and MIME type make the retriever report this 64-byte file as a
        // 1.5 s mp4 video.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4")
        IntentUtils.resolveIntentFile(activity, Intent().setData(Uri.fromFile(video)), callback)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        finishBackgroundWork()

        assertFalse(dialog.isShowing)
        assertEquals(listOf<Any>(video), results)
    }

    @Test
    fun contentThatIsNotMediaIsReportedAsError() {
        pick("plain text".toByteArray())
        finishBackgroundWork()
        assertEquals(listOf<Any>("error"), results)
    }

    @Test
    fun cancellingTheDialogDropsTheResult() {
        // Cancelling before the io work runs is expected to suppress both onError and onFileReady,
        // leaving results empty.
        pick(ByteArray(16)).cancel()
        finishBackgroundWork()
        assertTrue(results.isEmpty())
    }
}
