/*
 * Shows snackbars through VkSnackbar.Builder.showNow and checks that they queue. The second waits
 * until the first's duration has run out, only one message is in the window at a time, and the
 * action button runs its callback. messages and actionButton walk the decor view tree by id rather
 * than using findViewById, so every match is counted. The second test checks that a snackbar built
 * from the application context, which has no window, does not block the next one.
 */
package com.vk.core.dialogs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.vk.core.R
import com.vk.core.dialogs.snackbar.VkSnackbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VkSnackbarTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun snackbarsShowOneAfterAnotherAndRunTheirAction() {
        var undone = false
        val first = VkSnackbar.Builder(activity).setMessage("Deleted").setAction("Undo") { undone = true }.setDuration(1000).showNow()
        val second = VkSnackbar.Builder(activity).setMessage("Saved").setDuration(1000).showNow()
        // 400 ms is enough for the first snackbar to appear while the second is still queued.
        idle(400)

        assertTrue(first.isShown())
        assertFalse(second.isShown())
        assertEquals(listOf("Deleted"), messages())
        actionButton().performClick()
        assertTrue(undone)

        // After 1800 ms in all, the first's 1000 ms duration has passed and the second is shown;
        // another 1400 ms then runs past the second's own 1000 ms.
        idle(1400)
        assertTrue(second.isShown())
        assertEquals(listOf("Saved"), messages())
        idle(1400)
        assertFalse(second.isShown())
    }

    @Test
    fun aSnackbarWithoutAWindowDoesNotHoldUpTheNext() {
        VkSnackbar.Builder(activity.applicationContext).setMessage("Lost").showNow()
        val next = VkSnackbar.Builder(activity).setMessage("Saved").setDuration(1000).showNow()
        idle(400)

        assertTrue(next.isShown())
        assertEquals(listOf("Saved"), messages())
        // Running past the 1000 ms duration lets the snackbar finish within this test.
        idle(1400)
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Depth-first search that returns every view with the id; a matching view is returned alone,
     * without searching its children.
     */
    private fun views(root: View, id: Int): List<View> = when {
        root.id == id -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), id) }
        else -> emptyList()
    }

    private fun messages() = views(activity.window.decorView, R.id.tv_message).map { (it as TextView).text.toString() }

    /**
     * single() fails the test if there are zero action buttons or more than one.
     */
    private fun actionButton() = views(activity.window.decorView, R.id.btn_action).single()
}
