/*
 * Builds an ActionsPopup anchored to a button, shows it, clicks the second row of its RecyclerView
 * and checks that only that row's action runs and the popup then closes. The looper is advanced
 * 300 ms after showing and after clicking so posted and animated work finishes before each check.
 */
package com.vk.core.dialogs

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.R
import com.vk.core.dialogs.actionspopup.ActionsPopup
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
class ActionsPopupTest {

    @Test
    fun anchoredPopupRunsTheClickedActionThenHides() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val anchor = Button(activity)
        activity.setContentView(anchor)
        // Draining the looper lets the anchor's layout pass run before the popup is anchored to
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        val clicked = mutableListOf<String>()

        // The two addItem calls use the named onClick form and the trailing-lambda form with a
        // null second argument and checked set.
        val popup = ActionsPopup.Builder(anchor, true)
            .addItem("Copy", onClick = { clicked += "copy" })
            .addItem("Delete", null, checked = true) { clicked += "delete" }
            .build()
            .show(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(popup.isShowing())

        // The popup's content is reached through the application shadow's latest PopupWindow,
        // where R.id.actions holds the rows.
        val list = shadowOf(activity.application).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.actions)
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // !! fails the test in that case; position 1 is the Delete item.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Delete", row.findViewById<TextView>(R.id.action_text).text)
        row.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        assertEquals(listOf("delete"), clicked)
        assertFalse(popup.isShowing())
    }
}
