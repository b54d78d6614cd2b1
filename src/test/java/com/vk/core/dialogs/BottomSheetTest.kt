/*
 * Exercises three bottom sheet forms: a ModalBottomSheetMenu whose row click reaches
 * onActionSelected, a BottomSheetViewer that reports attach and detach through its
 * ViewerCallbacks, and a CustomisableBottomSheetFragment whose view, dismiss listener and state
 * callback come from a ModalBottomSheetController. Each step is followed by idle, which moves the
 * paused main looper forward so animations and posted callbacks finish before the assertions.
 * JUnit 4 makes a new test-class instance per test method, so each test gets its own activity.
 */
package com.vk.core.dialogs

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.R
import com.vk.core.dialogs.bottomsheet.BottomSheetViewer
import com.vk.core.dialogs.bottomsheet.MenuBottomSheetAction
import com.vk.core.dialogs.bottomsheet.ModalBottomSheetMenu
import com.vk.core.dialogs.bottomsheet.modal.CustomisableModalBottomSheet
import com.vk.core.dialogs.bottomsheet.modal.controller.ModalBottomSheetController
import com.vk.core.dialogs.bottomsheet.modern.impl.CustomisableBottomSheetFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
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
class BottomSheetTest {

    /**
     * Built in the field initializer, so it runs once for each test method's instance.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun menuSheetRunsTheChosenActionAndCloses() {
        val chosen = mutableListOf<Int>()
        val menu = object : ModalBottomSheetMenu() {
            // Two actions with ids 1 and 2; clicking adapter position 1 must report id 2.
            override fun getActions() = listOf(MenuBottomSheetAction(1, 0, "Copy"), MenuBottomSheetAction(2, 0, "Share"))

            override fun onActionSelected(context: Context, action: MenuBottomSheetAction) {
                chosen += action.id
            }
        }
        val sheet = menu.show(activity, "Actions")
        idle(100)
        assertTrue(sheet.isShowing())

        // The test reaches the list as the first child of the dialog's content view.
        val list = sheet.dialog.contentView.getChildAt(0) as RecyclerView
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Share", row.findViewById<TextView>(R.id.action_text).text)
        row.performClick()
        // 500 ms lets the dismissal complete before isShowing is checked.
        idle(500)

        assertEquals(listOf(2), chosen)
        assertFalse(sheet.isShowing())
    }

    @Test
    fun viewerSheetLivesInTheWindowUntilHidden() {
        val events = mutableListOf<String>()
        val viewer = BottomSheetViewer(activity, object : BottomSheetViewer.ViewerCallbacks {
            override fun getTopInset() = 0
            // Bottom inset 200 and a 400 px tall child give the sheet fixed sizes to lay out.
            override fun getBottomInset() = 200
            override fun bindSheetContainer(container: ViewGroup) {
                container.addView(View(activity), ViewGroup.LayoutParams.MATCH_PARENT, 400)
            }
            override fun bindControls(container: ViewGroup) = Unit
            override fun onAttached() {
                events += "attached"
            }
            override fun onDetached() {
                events += "detached"
            }
            override fun onExpanded() = Unit
            override fun onSheetSlide(slideOffset: Float) = Unit
            override fun isDraggable() = true
        })
        viewer.show()
        idle(200)
        // show must attach the viewer to the window within 200 ms of looper time.
        assertTrue(events.contains("attached"))

        viewer.hide()
        idle(1000)
        // last() rather than contains() requires detached to come after attached, so the hide
        // really ran.
        assertEquals("detached", events.last())
    }

    @Test
    fun controllerGivesTheFragmentSheetItsViewAndListeners() {
        val events = mutableListOf<String>()
        val fragment = CustomisableBottomSheetFragment()
        // The controller, not the fragment, supplies the view through createView; the test expects
        // fragment.view to be exactly that TextView.
        fragment.controller = object : ModalBottomSheetController() {
            override fun createView(sheet: CustomisableModalBottomSheet, inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
                TextView(inflater.context).apply { text = "Sheet" }
        }.apply {
            // Both listeners live on the controller, so the test expects the fragment to pass its
            // dismiss and state changes on to them.
            onDismissListener = DialogInterface.OnDismissListener { events += "dismissed" }
            sheetCallback = object : ModalBottomSheetController.SheetCallback {
                override fun onStateChanged(dialog: DialogInterface, bottomSheet: View, newState: Int) {
                    events += "state $newState"
                }
            }
        }
        fragment.show(activity.supportFragmentManager, "sheet")
        idle(300)
        assertTrue(fragment.dialog!!.isShowing)
        assertEquals("Sheet", (fragment.view as TextView).text)

        fragment.expand()
        idle(500)
        // Only the expanded state is checked, not the whole sequence of reported states.
        assertTrue(events.contains("state ${BottomSheetBehavior.STATE_EXPANDED}"))
        fragment.close()
        idle(300)
        // close must end with the dismiss listener as the most recent event.
        assertEquals("dismissed", events.last())
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
