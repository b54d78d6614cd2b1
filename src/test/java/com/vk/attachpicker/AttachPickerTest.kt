/*
 * Drives the attachment picker and editor end to end under Robolectric. A MainActivity with a
 * single attach tab starts AttachActivity, whose result is passed back to the home screen by hand.
 * Views are found by walking the shown view tree, and settle and animate let queued work and
 * animations finish before each assertion. The sticker tests edit the base class's server data
 * beforehand and read it back afterwards to check what the editor sent.
 */
package com.vk.attachpicker

import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.ListView
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.vk.documents.ScreenTestBase
import com.vtosters.lite.MainActivity
import com.vtosters.lite.R
import com.vk.attachpicker.screen.EditorScreen
import com.vk.attachpicker.stickers.StickersDrawingViewGroup
import com.vk.attachpicker.stickers.text.TextStickerDialog
import com.vk.attachpicker.widget.ImageViewerImageView
import com.vk.imageloader.view.VKImageView
import com.vk.core.util.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONArray
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AttachPickerTest : ScreenTestBase() {

    /**
     * Depth-first, with a parent before its children. A hidden view and its whole subtree are
     * skipped, so lookups see only what is on screen, and last{} picks the latest match in child
     * order.
     */
    private fun <T : View> View.find(type: Class<T>): List<T> = when {
        !isShown -> emptyList()
        type.isInstance(this) -> listOf(type.cast(this)!!)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).find(type) }
        else -> emptyList()
    }

    private fun openHome(): MainActivity {
        // Replaces the home tabs with one attach tab; this must happen before the activity is
        // built.
        MainActivity.tabs = listOf(MainActivity.Tab(R.string.attach_title, AttachHomeFragment::class.java))
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Opens the picker from the home screen's photo button and returns its window's root view. */
    private fun openPhotoPicker(): View {
        val home = openHome()
        home.window.decorView.button(R.string.attach_photos).performClick()
        // Robolectric does not launch a started activity itself, so the picker is built from the
        // intent the home screen started.
        val root = Robolectric.buildActivity(AttachActivity::class.java, shadowOf(home).nextStartedActivityForResult.intent).setup().get().window.decorView
        settle()
        return root
    }

    /**
     * Matches the full button text; first() throws if no shown button carries it.
     */
    private fun View.button(title: Int) = find(Button::class.java).first { it.text == context.getString(title) }

    @Test
    fun picksPhotosUpToTheLimitSearchesAndReturnsThem() {
        val home = openHome()
        home.window.decorView.button(R.string.attach_photos).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(AttachActivity::class.java, request.intent).setup().get()
        settle()
        val root = picker.window.decorView
        val list = root.find(RecyclerView::class.java).single()
        // Re-read on each call, so the captions after the search reflect the filtered list.
        fun captions() = list.find(TextView::class.java).filter { it.id == R.id.caption }.map { it.text.toString() }
        assertEquals(listOf("Sea at dawn", "Mountain lake", "Sea shells", "City lights"), captions())

        (0 until 4).forEach { list.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        // Four taps against a limit of three: the fourth is refused with a toast, and the counter
        // stays at 3.
        assertEquals("You can pick up to 3 items", ShadowToast.getTextOfLatestToast())
        settle()
        val counter = (root.find(TextView::class.java).last { it.id == R.id.count })
        assertEquals("3", counter.text)

        // The search view is the action view of the toolbar's first menu item. Submitting "sea"
        // narrows the list to the two sea captions.
        val search = root.find(Toolbar::class.java).single().menu.getItem(0).actionView as SearchView
        search.setQuery("sea", true)
        settle()
        assertEquals(listOf("Sea at dawn", "Sea shells"), captions())

        // Tapping the counter finishes the picker. Its result is handed to the home activity by
        // hand, and idling the home looper lets the home screen show the picked ids.
        counter.performClick()
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(home.mainLooper).idle()
        val picked = home.getString(R.string.attach_picked, "photo1_100, photo1_101, photo1_102")
        assertEquals(1, home.window.decorView.find(TextView::class.java).count { it.text == picked })
    }

    @Test
    fun aTapOnASearchResultPicksNothing() {
        val root = openPhotoPicker()
        (root.find(Toolbar::class.java).single().menu.getItem(0).actionView as SearchView).setQuery("sea", true)
        settle()
        root.find(RecyclerView::class.java).single().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        // Passes only if no shown count view remains, meaning the tap on a search result picked
        // nothing.
        assertTrue(root.find(TextView::class.java).none { it.id == R.id.count })
    }

    /**
     * Opens the editor in the given mode from the matching home button, hands it the bitmap, and
     * waits out its opening animation.
     */
    private fun openEditor(mode: String, bitmap: Bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)): AttachActivity {
        val home = openHome()
        home.window.decorView.button(mapOf(AttachActivity.EDIT_AVATAR to R.string.attach_avatar, AttachActivity.EDIT_CROP to R.string.attach_crop,
            AttachActivity.EDIT_STICKERS to R.string.attach_edit).getValue(mode)).performClick()
        val activity = Robolectric.buildActivity(AttachActivity::class.java, shadowOf(home).nextStartedActivityForResult.intent).setup().get()
        settle()
        activity.edit(bitmap, mode)
        animate()
        return activity
    }

    /**
     * Advances the main looper by 1100 ms, so animations up to that long finish before the next
     * step.
     */
    private fun animate() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    private fun View.text(text: String) = find(TextView::class.java).last { it.text == text }

    @Test
    fun avatarAreaIsASquareOfThePhoto() {
        val activity = openEditor(AttachActivity.EDIT_AVATAR)
        activity.window.decorView.text("Done").performClick()
        val result = shadowOf(activity).resultIntent
        // Crop edges are fractions of the photo, so multiplying by 400 and 300 gives pixels. For
        // example, a 300 by 300 square on the 400 by 300 photo spans 0.75 of the width and 1.0 of
        // the height.
        val width = (result.getFloatExtra("cropRight", 0f) - result.getFloatExtra("cropLeft", 0f)) * 400
        val height = (result.getFloatExtra("cropBottom", 0f) - result.getFloatExtra("cropTop", 0f)) * 300
        assertTrue(activity.isFinishing && width > 0)
        // Width and height must agree within one pixel, which makes the area a square.
        assertEquals(width, height, 1f)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cropRotatesStraightensAndTakesTheRatioFromTheMenu() {
        val quadrants = intArrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
        // Pixel i sits at x = i % 400 and y = i / 400. Here x / 200 picks left or right, and y /
        // 150 * 2 picks top or bottom. So red, green, blue and yellow fill the top left, top
        // right, bottom left and bottom right. For x = 50, y = 200 the index is 0 + 2, which is
        // blue.
        val photo = Bitmap.createBitmap(IntArray(400 * 300) { quadrants[it % 400 / 200 + it / 400 / 150 * 2] }, 400, 300, Bitmap.Config.ARGB_8888)
        val activity = openEditor(AttachActivity.EDIT_CROP, photo)
        val root = activity.window.decorView
        root.findViewById<View>(R.id.rotate).performClick()
        val adjuster = root.findViewById<View>(R.id.adjuster)
        // Each degree is an 8 dp drag to the left from x = 200, so the final value of 5 means a 40
        // dp drag. The label and the result both expect 5.
        listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to 2, MotionEvent.ACTION_MOVE to 5, MotionEvent.ACTION_UP to 5).forEach { (action, degrees) ->
            adjuster.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 200f - degrees * Screen.dp(8), 10f, 0))
        }
        assertEquals("5.0\u00b0", root.findViewById<TextView>(R.id.rotation).text.toString())
        // After rotating and straightening, every editor button is still enabled.
        assertTrue(listOf(R.id.done, R.id.rotate, R.id.reset, R.id.crop).all { root.findViewById<View>(it).isEnabled })

        root.findViewById<View>(R.id.aspect_ratio).performClick()
        // The ratio menu is a popup window outside the activity's view tree. Its view is the last
        // one the window manager added, read through reflection.
        val popup = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").last()
        // Picks the fourth entry, which the assertions below expect to give 16:9.
        popup.find(ListView::class.java).single().performItemClick(null, 3, 3)
        animate()
        root.text("Done").performClick()
        animate()

        val result = shadowOf(activity).resultIntent
        assertTrue(activity.isFinishing)
        assertEquals(16f / 9, result.getFloatExtra(AttachActivity.EXTRA_ASPECT, 0f), 0.01f)
        assertEquals(5f, result.getFloatExtra(AttachActivity.EXTRA_ANGLE, 0f), 0.01f)
        val image = File(result.getParcelableExtra<Uri>(SelectionContext.EXTRA_URI)!!.path!!).inputStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(16f / 9, image.width.toFloat() / image.height, 0.02f)
        // Snaps each channel to 0 or 255: 200 becomes 255 and 100 becomes 0. Resampling and
        // blended edges then do not break the colour comparisons.
        fun colour(x: Int, y: Int) = image.getPixel(x, y).let { Color.rgb(Color.red(it) / 128 * 255, Color.green(it) / 128 * 255, Color.blue(it) / 128 * 255) }
        // Samples the top left, top right, bottom left and bottom right, each inset by dx and dy
        // from its corner.
        fun quarters(dx: Int, dy: Int) = listOf(colour(dx, dy), colour(image.width - 1 - dx, dy), colour(dx, image.height - 1 - dy), colour(image.width - 1 - dx, image.height - 1 - dy))
        // Turned a quarter clockwise, the bottom-left quadrant comes to the top left; the tilted photo fills the corners too.
        assertEquals(listOf(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN), quarters(image.width / 4, image.height / 4))
        // Two pixels from the corners the colours must still match, so no blank corner shows where
        // a tilted photo would fail to cover the crop.
        assertEquals(listOf(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN), quarters(2, 2))
    }

    @Test
    fun longTapShowsThePhotoFullScreenAndASwipeDismissesIt() {
        val root = openPhotoPicker()
        val row = root.find(RecyclerView::class.java).single().findViewHolderForAdapterPosition(0)!!.itemView
        val thumb = row.findViewById<View>(R.id.photo)
        // A long tap opens the full screen viewer and hides the thumbnail it opened from.
        row.performLongClick()
        animate()
        val viewer = root.find(ImageViewerImageView::class.java).single()
        assertEquals(View.INVISIBLE, thumb.visibility)

        val layout = viewer.parent as View
        // Press, move 40 dp down, then jump to y = 400 and release. This vertical drag must
        // dismiss the viewer and show the thumbnail again.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 100f + Screen.dp(40), MotionEvent.ACTION_MOVE to 400f,
            MotionEvent.ACTION_UP to 400f).forEach { (action, y) -> layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0)) }
        animate()
        assertTrue(root.find(ImageViewerImageView::class.java).isEmpty())
        assertEquals(View.VISIBLE, thumb.visibility)
    }

    @Test
    fun aSidewaysSwipeWithSomeVerticalDriftLeavesThePhotoInPlace() {
        val root = openPhotoPicker()
        root.find(RecyclerView::class.java).single().findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        animate()
        val viewer = root.find(ImageViewerImageView::class.java).single()
        val layout = viewer.parent as View
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        (1..8).forEach { layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100f + it * Screen.dp(10), 100f + it * Screen.dp(5), 0)) }
        assertEquals(0f, viewer.translationY, 0f)
    }

    @Test
    fun pickedStickerIsReportedAsRecentAndAnUnloadableOneIsToldOf() {
        // A url with an unloadable scheme on the first sticker's first image makes loading that
        // sticker fail.
        server.data.getJSONArray("stickers").getJSONObject(0).getJSONArray("images").getJSONObject(0).put("url", "bad://sticker.png")
        val activity = openEditor(AttachActivity.EDIT_STICKERS)
        val root = activity.window.decorView
        root.text("Stickers").performClick()
        settle()
        root.find(VKImageView::class.java).single { it.contentDescription == "1" }.performClick()
        settle()
        // The pick is still reported: the server's recent list becomes sticker 1 followed by 3.
        assertEquals(listOf(1, 3), server.data.getJSONArray("editor_recent_stickers").let { ids -> (0 until ids.length()).map { ids.getInt(it) } })
        assertEquals("Could not load the sticker", ShadowToast.getTextOfLatestToast())
        // The failed load adds no sticker to the drawing.
        assertTrue(root.find(StickersDrawingViewGroup::class.java).single().stickers.isEmpty())
    }

    @Test
    fun anUnloadableStickerLeavesNoLoadingDialog() {
        server.data.getJSONArray("stickers").getJSONObject(0).getJSONArray("images").getJSONObject(0).put("url", "bad://sticker.png")
        val root = openEditor(AttachActivity.EDIT_STICKERS).window.decorView
        root.text("Stickers").performClick()
        settle()
        root.find(VKImageView::class.java).single { it.contentDescription == "1" }.performClick()
        settle()
        animate()
        // After the failed load and the animations, no progress dialog is left showing.
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun textStickerWithAMentionAndAHashtagReportsTheirTapAreas() {
        val activity = openEditor(AttachActivity.EDIT_STICKERS)
        activity.window.decorView.text("Text").performClick()
        val dialog = ShadowDialog.getLatestDialog() as TextStickerDialog
        // A mention and a hashtag in one text. The result holds one clickable area for each, in
        // text order.
        dialog.editText.setText("Hi @id1 #sea")
        dialog.findViewById<View>(R.id.dialog_text_stickers_done_button).performClick()
        activity.window.decorView.text("Done").performClick()
        animate()

        val areas = JSONArray(shadowOf(activity).resultIntent.getStringExtra(EditorScreen.EXTRA_CLICKABLE_STICKERS))
        val (mention, hashtag) = (0 until areas.length()).map { areas.getJSONObject(it) }
        // The mention comes back rewritten into the bracketed form shown; the hashtag comes back
        // as typed.
        assertEquals(listOf("[id1|@id1]", "#sea"), listOf(mention.getString("mention"), hashtag.getString("hashtag")))
        fun JSONObject.left() = getJSONArray("clickable_area").getJSONObject(0).getInt("x")
        // The mention comes first in the text, so its area starts at x of at least 1 and to the
        // left of the hashtag's area.
        assertTrue(mention.left() in 1 until hashtag.left())
    }
}
