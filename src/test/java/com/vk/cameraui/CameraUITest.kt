/*
 * Tests the camera screen inside MainActivity against the API test server. setUp narrows the
 * static tab list to one camera tab, signs in an account and builds the activity. tearDown
 * restores the static tabs and frame source, resets Rx hooks and clears FileProvider's cache.
 * Tests open the camera with CameraBuilder and read the CameraUIView from the current
 * CameraFragment. Frames come either from Camera1View.frameSource, swapped before opening, or from
 * direct calls to the camera's frameListener with frames rendered from generated QR images. Each
 * test then checks the presenter state, view visibility, the clipboard or the intent the activity
 * started.
 */
package com.vk.cameraui

import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.vk.api.base.ApiServerTestBase
import com.vk.bridges.Account
import com.vk.camera.Camera1View
import com.vk.cameraui.builder.CameraBuilder
import com.vk.qrcode.QRSharingView
import com.vtosters.lite.MainActivity
import com.vtosters.lite.auth.VKAccountManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowPausedLooper
import vk.media.camera.frames.FrameSource
import vk.media.camera.frames.ImageFrameSource
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CameraUITest : ApiServerTestBase() {

    /**
     * Both statics are read when the instance is built, before setUp changes them, so tearDown can
     * put them back for later tests.
     */
    private val savedTabs = MainActivity.tabs
    private val savedSource = Camera1View.frameSource
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // With a single camera tab the activity's first screen is a CameraFragment, so camera()
        // finds it without any navigation.
        MainActivity.tabs = listOf(MainActivity.Tab(R.string.camera_title, CameraFragment::class.java))
        // The account is signed in before the activity is built. Tests that need another account
        // sign in again and then open a new camera.
        VKAccountManager.signIn(Account(1, "Anna Orlova", null, true, null), "token")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        MainActivity.tabs = savedTabs
        Camera1View.frameSource = savedSource
        RxJavaPlugins.reset()
        // FileProvider keeps the first test's file roots for the whole run; later tests have other roots.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs pending main-looper work first, so a fragment opened by a builder is current before the
     * cast. The cast fails if the current fragment is not a CameraFragment.
     */
    private fun camera(): CameraUIView {
        idle()
        return (activity.navigationController.getCurrentFragment() as CameraFragment).cameraView!!
    }

    private fun open(builder: CameraBuilder): CameraUIView {
        builder.open(activity)
        return camera()
    }

    private fun qrFile(text: String): File {
        // Encodes the text as a 240×240 bit matrix and paints set modules black and the rest
        // white. The result is saved as a temp PNG that ImageFrameSource can read.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 240) for (y in 0 until 240) image.setRGB(x, y, if (matrix.get(x, y)) 0 else 0xffffff)
        return File.createTempFile("frame", ".png").also { ImageIO.write(image, "png", it) }
    }

    private fun waitForFriends(view: CameraUIView) {
        // Makes up to 50 rounds, each waiting up to 200 ms for main-looper messages and then
        // running them, so text loaded from the server has about ten seconds to appear. On timeout
        // it returns silently and leaves the failure to the caller's assertion.
        repeat(50) {
            if (view.friendsView.text.isNotEmpty()) return
            (shadowOf(Looper.getMainLooper()) as ShadowPausedLooper).poll(200)
            idle()
        }
    }

    @Test
    fun shellOpensCameraAndCarouselSwitchesModes() {
        val view = camera()
        assertEquals(CameraUI.States.STORY, view.presenter!!.state)
        // The RecyclerView gets no layout pass from a parent here, so it is measured and laid out
        // at 1080×144 to create the holder that is looked up next.
        view.modesView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(144, View.MeasureSpec.EXACTLY))
        view.modesView.layout(0, 0, 1080, 144)
        // The adapter position is taken from the state's ordinal, so the carousel items follow the
        // declaration order of CameraUI.States.
        val qrTab = view.modesView.findViewHolderForAdapterPosition(CameraUI.States.QR_SCANNER.ordinal)!!.itemView as TextView
        qrTab.performClick()
        idle()
        assertEquals(CameraUI.States.QR_SCANNER, view.presenter!!.state)
        assertEquals(View.VISIBLE, view.scannerUi.visibility)
        // In scanner mode the scanner UI shows and the masks button is removed from the layout.
        assertEquals(View.GONE, view.masksButton!!.visibility)
    }

    @Test
    fun scannerOpensTheLinkInTheFrame() {
        // Set before opening so the camera reads its frames from the QR image.
        Camera1View.frameSource = ImageFrameSource(qrFile("https://example.com/event"))
        // The discover builder with prepare() opens straight into QR_SCANNER.
        val view = open(CameraBuilder("discover", "discover").prepare())
        idle()
        assertEquals(CameraUI.States.QR_SCANNER, view.presenter!!.state)
        assertTrue(view.state.qrDetected)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/event", intent.dataString)
        // A second frame with the same link after detection starts no activity, so a decoded link
        // opens only once.
        view.camera.frameListener!!(ImageFrameSource(qrFile("https://example.com/event")).nextFrame()!!)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun scannerCopiesPlainTextAndIgnoresFramesOnMyCode() {
        // A source that yields no frames keeps the scanner idle until frames are fed by hand.
        Camera1View.frameSource = FrameSource { null }
        val view = open(CameraBuilder("discover", "discover").prepare())
        // Tab 1 shows the user's own code, and a frame fed while it is selected must not count as
        // a detection.
        view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        view.camera.frameListener!!(ImageFrameSource(qrFile("WIFI:S:home;;")).nextFrame()!!)
        assertTrue(!view.state.qrDetected)
        view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        // Back on tab 0 the same frame is decoded, and text that is not a link goes to the
        // clipboard instead of starting an activity.
        view.camera.frameListener!!(ImageFrameSource(qrFile("WIFI:S:home;;")).nextFrame()!!)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("WIFI:S:home;;", clipboard.primaryClip!!.getItemAt(0).text)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun myCodeShowsTheUsersLink() {
        // Signs in as user 5 so the sharing link is built from that id.
        VKAccountManager.signIn(Account(5, "Dina Vale", null, true, null), "token5")
        val view = open(CameraBuilder("discover", "discover").prepare())
        view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle()
        val sharing = view.findViewById<QRSharingView>(R.id.qr_sharing)
        assertEquals("https://vk.com/id5", sharing.link.text.toString())
        assertTrue(view.state.sharingShown)
        sharing.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        // The click starts a chooser, and the send intent is wrapped in its EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://vk.com/id5", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun liveShowsOnlineFriends() {
        // In LIVE state the friends line is loaded from the test server. For the first account it
        // shows one online friend's name and the count.
        val view = open(CameraBuilder("live", "discover").setState(CameraUI.States.LIVE))
        waitForFriends(view)
        assertEquals("Boris Kim · 1 friend online", view.friendsView.text.toString())
        // Account 5 has no online friends on the server, so a new camera shows only a zero count.
        VKAccountManager.signIn(Account(5, "Dina Vale", null, true, null), "token5")
        val none = open(CameraBuilder("live", "discover").setState(CameraUI.States.LIVE))
        waitForFriends(none)
        assertEquals("0 friends online", none.friendsView.text.toString())
    }

    @Test
    fun liveOfCommunityShowsOtherMembers() {
        // The first group in the server data gets two members. With owner -10 the line must end
        // with that member count and leave out the signed-in user's name.
        server.data.getJSONArray("groups").getJSONObject(0).put("members_count", 2)
        VKAccountManager.signIn(Account(2, "Boris Kim", null, false, null), "token2")
        val view = open(CameraBuilder("live", "discover").setState(CameraUI.States.LIVE).setOwnerId(-10))
        waitForFriends(view)
        assertTrue(view.friendsView.text.toString(), view.friendsView.text.endsWith(" · 2 members"))
        assertTrue(!view.friendsView.text.contains("Boris"))
    }

    @Test
    fun liveReportsAFailedLoad() {
        // Owner -99 makes the load fail on the test server, so the error string replaces the
        // friends text.
        val view = open(CameraBuilder("live", "discover").setState(CameraUI.States.LIVE).setOwnerId(-99))
        waitForFriends(view)
        assertEquals(activity.getString(R.string.camera_live_friends_error), view.friendsView.text.toString())
    }

    @Test
    fun sharesTheStoryPreviewWithItsLink() {
        val preview = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)
        val view = open(CameraBuilder("post", "feed").setSharing("https://vk.com/wall1_5", preview))
        assertEquals(View.VISIBLE, view.sharingImageView!!.visibility)
        view.sharingImageView!!.performClick()
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://vk.com/wall1_5", send.getStringExtra(Intent.EXTRA_TEXT))
        // Besides the link text, the 30×40 preview is attached as EXTRA_STREAM.
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun galleryStripShowsRecentEntriesAStoryCanTake() {
        val photo = File.createTempFile("photo", ".jpg")
        val shortVideo = File.createTempFile("video", ".mp4")
        // Three rows: an existing photo, a path with no file behind it, and a 500 ms video. The
        // strip must keep exactly one of them.
        val media = MatrixCursor(arrayOf("_data", "media_type", "duration")).apply {
            addRow(arrayOf(photo.path, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 0))
            addRow(arrayOf(photo.path + ".deleted", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 0))
            addRow(arrayOf(shortVideo.path, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, 500))
        }
        // The provider answers every query on the MediaStore authority with this cursor, whatever
        // the URI, projection or selection.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) = media
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        })
        // The gallery query runs on the io scheduler, and trampoline runs it inline so the adapter
        // is filled before open returns. RxJavaPlugins is reset in tearDown.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val view = open(CameraBuilder("gallery", "shell"))
        assertEquals(View.VISIBLE, view.galleryView.visibility)
        assertEquals(1, view.galleryView.adapter!!.itemCount)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun storyBoxPreloadsItsStickersIntoTheEditor() {
        val png = java.io.ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB), "png", it) }
        // The first sticker's blob is a data URI made from a real 40×20 PNG.
        val blob = "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(png.toByteArray())
        // The first sticker spans half the editor width with translation_x 0.25. The second has no
        // transform, and only one sticker is expected to reach the editor.
        val box = """{"stickers": [
            {"sticker": {"blob": "$blob", "transform": {"relation_width": 0.5, "translation_x": 0.25}}},
            {"sticker": {"blob": "data:image/png;base64,AAAA"}}]}"""
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val view = open(CameraBuilder("web_app", "shell").setStoryBox(box))
        val editor = view.positions.getEditorView()!!
        assertTrue(editor.width > 0)
        val stickers = editor.stickersDrawingView.stickers
        assertEquals(1, stickers.size)
        // The sticker's source corners are mapped through its matrix. For an editor 1080 wide, the
        // mapped width must be 540 and its horizontal centre 810, within half a pixel.
        val corners = floatArrayOf(0f, 0f, 40f, 20f)
        (stickers[0] as StoryEditorView.ImageSticker).matrix.mapPoints(corners)
        assertEquals(editor.width / 2f, corners[2] - corners[0], 0.5f)
        assertEquals(editor.width * 0.75f, (corners[0] + corners[2]) / 2, 0.5f)
        // The presenter clears storyBox once it has applied it.
        assertNull(view.presenter!!.params.storyBox)
    }
}
