/*
 * Tests changing the account phone number through the settings dialogs: entering the phone,
 * entering the code, and the errors for a wrong code, a number held by another user and an invalid
 * number. Each step confirms a dialog and then waits until the latest dialog is a different one,
 * because the API answers on another thread. Results are checked both in the server's data and on
 * screen.
 */
package com.vk.account

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.vkontakte.android.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PhoneChangeTest : AccountTestBase() {

    /**
     * Waits for any newer dialog, which can be the code dialog or a message depending on the
     * server's answer.
     */
    private fun enterPhone(phone: String) {
        click(R.id.account_phone)
        val phoneDialog = dialog
        phoneDialog.findViewById<EditText>(R.id.phone_number).setText(phone)
        click(R.id.confirm_button, phoneDialog.window!!.decorView)
        waitFor { dialog !== phoneDialog }
    }

    private fun enterCode(code: String) {
        val codeDialog = dialog
        codeDialog.findViewById<EditText>(R.id.input_code).setText(code)
        click(R.id.confirm_button, codeDialog.window!!.decorView)
        waitFor { dialog !== codeDialog }
    }

    /**
     * The code stored in the latest phone session of the server's data, not taken from the screen.
     */
    private fun sentCode() = server.data.getJSONArray("phone_sessions").let { it.getJSONObject(it.length() - 1).getString("code") }

    private fun message() = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun changesThePhoneWithTheCodeSentToIt() {
        enterPhone("+79001234567")
        enterCode(sentCode())

        assertEquals("+79001234567", server.data.getJSONObject("account").getString("phone"))
        assertEquals("Your phone number is now +79001234567", message())
        assertEquals("+79001234567", activity.findViewById<Button>(R.id.account_phone).text.toString())
    }

    @Test
    fun aWrongCodeReopensTheCodeDialogMarked() {
        enterPhone("+79001234567")
        enterCode("0000")

        // After the wrong code a new code dialog opens with its error shown and the typed code
        // kept.
        assertTrue(dialog.findViewById<TextView>(R.id.error_subtitle).isShown)
        assertEquals("0000", dialog.findViewById<EditText>(R.id.input_code).text.toString())
        // Passes whether the account object is missing or just has no phone.
        assertTrue(server.data.optJSONObject("account")?.has("phone") != true)
    }

    @Test
    fun aBusyNumberOffersAnotherAndAnInvalidOneIsMarked() {
        // Another user, id 2, holds the number, so the server reports it as taken. put replaces
        // any users array already in the data.
        server.data.put("users", JSONArray().put(JSONObject().put("id", 2).put("phone", "+79990000000")))
        enterPhone("+79990000000")
        assertEquals("This number is already used by another account", message())

        // button1 is the dialog's positive button. It reopens the phone dialog with its error line
        // already shown.
        click(android.R.id.button1, dialog.window!!.decorView)
        val phoneDialog = dialog
        assertTrue(phoneDialog.findViewById<TextView>(R.id.phone_error_subtitle).isShown)
        phoneDialog.findViewById<EditText>(R.id.phone_number).setText("12345")
        click(R.id.confirm_button, phoneDialog.window!!.decorView)
        waitFor { dialog !== phoneDialog }

        assertEquals("12345", dialog.findViewById<EditText>(R.id.phone_number).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.phone_error_subtitle).isShown)
        // Only one dialog may still be showing, so each earlier dialog must have been dismissed
        // when the next one opened.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
    }
}
