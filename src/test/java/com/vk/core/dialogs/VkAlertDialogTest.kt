/*
 * Checks VkAlertDialog.Builder in plain alert mode and in the input mode begun by startInput. The
 * alert test expects the custom view to be placed inside R.id.customContent. The input tests show
 * that enableValidation keeps the confirm button disabled until the field holds non-blank text,
 * that the confirm callback receives the typed text, and that options given to one input dialog do
 * not show up in a later one. The activity is built in a field initializer, so each test has its
 * own.
 */
package com.vk.core.dialogs

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.vk.core.R
import com.vk.core.dialogs.alert.VkAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VkAlertDialogTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun alertPutsTheCustomViewIntoItsContent() {
        val custom = TextView(activity)
        // show both builds the dialog and displays it; a null positive listener is accepted.
        val dialog = VkAlertDialog.Builder(activity).setTitle("Title").setView(custom).setPositiveButton("OK", null).show()

        assertTrue(dialog.isShowing)
        // assertSame checks identity, so the custom view's parent must be that very frame.
        assertSame(dialog.findViewById<FrameLayout>(R.id.customContent), custom.parent)
    }

    @Test
    fun inputDialogKeepsConfirmDisabledUntilTheFieldHasText() {
        var entered: String? = null
        val dialog = VkAlertDialog.Builder(activity).startInput()
            .setTitleText("Name")
            .setPositiveButton2("Save") { _, text -> entered = text.toString() }
            .setNegativeButtonLabel("Cancel", null)
            .enableValidation()
            .show2()!!
        // Draining the looper runs setup the dialog posted before its views are read.
        shadowOf(Looper.getMainLooper()).idle()
        val input = dialog.findViewById<EditText>(R.id.vk_input_text)!!
        val save = dialog.findViewById<TextView>(R.id.vk_input_positive)!!

        assertFalse(save.isEnabled)
        // Whitespace-only text counts as empty for validation, so three spaces keep Save disabled.
        input.setText("   ")
        assertFalse(save.isEnabled)
        input.setText("Anna")
        assertTrue(save.isEnabled)
        save.performClick()
        assertEquals("Anna", entered)
    }

    @Test
    fun aLaterInputDialogKeepsNoneOfTheEarlierOnesButtonsOrChecks() {
        // The first dialog sets a negative button and validation and is dismissed; the second sets
        // neither, so the checks below pass only if input options belong to each dialog rather
        // than carrying over between builders.
        VkAlertDialog.Builder(activity).startInput().setNegativeButtonLabel("Cancel", null).enableValidation().show2()!!.dismiss()
        val dialog = VkAlertDialog.Builder(activity).startInput().setPositiveButton2("Save", null).show2()!!

        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.vk_input_negative)!!.visibility)
        assertTrue(dialog.findViewById<TextView>(R.id.vk_input_positive)!!.isEnabled)
    }
}
