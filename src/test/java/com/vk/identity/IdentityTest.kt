/*
 * Robolectric UI tests for the identity-card screen, driven through the activity and the in-memory
 * server from the account test base. Each test seeds or reads server.data and opens the screen,
 * either from the account settings row or through IdentityFragment.Builder. It then waits for the
 * list adapter and checks row texts, dialog inputs, server records and toasts. rowTexts lays the
 * list out before reading it, so it must run after the adapter is set. clickRow relies on the rows
 * from the last layout still being attached.
 */
package com.vk.identity

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.account.AccountTestBase
import com.vk.identity.fragments.IdentityFragment
import com.vk.search.view.BaseSearchParamsView
import com.vkontakte.android.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IdentityTest : AccountTestBase() {

    /**
     * Looked up on every access, so it follows whichever fragment view is attached to the activity
     * at that moment.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.identity_list)

    private fun rowTexts(): List<String> {
        // Measuring with zero specs and laying out at 1080 by 5000 gives every row a view holder;
        // a row outside the laid-out area would have none, and the !! below would throw.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        return (0 until list.adapter!!.itemCount).map { position ->
            val view = list.findViewHolderForAdapterPosition(position)!!.itemView
            // Every TextView in the row, EditTexts included since they extend TextView, is joined
            // in depth-first order, so a card row reads as label / data.
            texts(view).joinToString(" / ")
        }
    }

    private fun clickRow(position: Int) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // idle() lets the dialog, server call or list update started by the click finish before
        // the test reads the screen.
        idle()
    }

    private fun texts(view: android.view.View): List<CharSequence> = when (view) {
        is TextView -> listOf(view.text)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun editTexts(view: android.view.View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Replaces the server's whole identity_cards array, so the cards passed are the only ones the
     * screen can load.
     */
    private fun cards(vararg cards: JSONObject) = server.data.put("identity_cards", JSONArray(cards.toList()))

    @Test
    fun addsACardFromTheSettingsListAndPicksIt() {
        click(R.id.account_identity)
        waitFor { list.adapter != null }
        // Index 0 is left out; indices 1 to 6 hold a blank row, the phone header and its add row,
        // then the same three rows for email.
        assertEquals(listOf("", "PHONE", "Add a phone", "", "EMAIL", "Add an email"), rowTexts().subList(1, 7))

        // Index 3 is the Add a phone row; the dialog it opens has the label input first and the
        // value input second.
        clickRow(3)
        val inputs = editTexts(dialog.window!!.decorView)
        inputs[0].setText("Work")
        inputs[1].setText("+79001112233")
        click(android.R.id.button1, dialog.window!!.decorView)
        // Adding one card is expected to grow the list by one row, to 11.
        waitFor { list.adapter!!.itemCount == 11 }

        assertEquals(listOf("PHONE", "Work / +79001112233", "Add a phone"), rowTexts().subList(2, 5))
        assertEquals("+79001112233", server.data.getJSONArray("identity_cards").getJSONObject(0).getString("data"))
        // After the add, index 3 is the new card row, and clicking it is expected to leave only
        // that card and the phone add row in the list.
        clickRow(3)
        assertEquals(listOf("Work / +79001112233", "Add a phone"), rowTexts())
    }

    @Test
    fun sendsTheChosenCardsToTheAppThatAsks() {
        cards(
            JSONObject().put("id", 1).put("type", "phone").put("label", "Home").put("data", "+79000000001"),
            JSONObject().put("id", 2).put("type", "phone").put("label", "Work").put("data", "+79000000002")
        )
        IdentityFragment.Builder(7, "Delivery", listOf("phone")).open(activity)
        // The ?. is needed because the list view may not exist yet while the fragment is still
        // being created.
        waitFor { list?.adapter != null }
        assertEquals("Phone / Home: +79000000001", rowTexts()[1])

        clickRow(1)
        // Row 1 is clicked twice before sending; the server is then expected to record only card
        // id 2 as shared with the requesting app.
        clickRow(1)
        activity.findViewById<TextView>(R.id.identity_send).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("2", server.data.getJSONArray("identity_shared").getJSONObject(0).getString("card_ids"))
        assertEquals("Sent to Delivery", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTypeAtItsLimitTakesNoNewCard() {
        // Each card type is capped at one, and the single stored email card already fills the
        // email type.
        server.data.put("identity_limits", JSONObject().put("phone", 1).put("email", 1).put("address", 1))
        cards(JSONObject().put("id", 1).put("type", "email").put("label", "").put("data", "me@example.com"))
        click(R.id.account_identity)
        waitFor { list.adapter != null }

        clickRow(6)
        clickRow(1)

        // With the email type full, the clicks are expected to end in this toast rather than in a
        // new card.
        assertEquals("You have reached the limit of 1 for this kind of card", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun addsAnAddressWithTheCountryPicked() {
        click(R.id.account_identity)
        waitFor { list.adapter != null }
        clickRow(9)
        val countries = dialog.findViewById<RecyclerView>(R.id.identity_countries)
        // Relies on the dialog's country list following the order of getCountries(true, false,
        // null), so the index found here is also its adapter position.
        val position = BaseSearchParamsView.getCountries(true, false, null).indexOfFirst { it.name == "Norway" }
        countries.scrollToPosition(position)
        countries.measure(0, 0)
        // The country list is scrolled and laid out at 1080 by 600 so that the holder at that
        // position exists before it is clicked.
        countries.layout(0, 0, 1080, 600)
        countries.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val inputs = editTexts(dialog.window!!.decorView)
        inputs[0].setText("Home")
        inputs[1].setText("Oslo, Karl Johans gate 1")
        click(android.R.id.button1, dialog.window!!.decorView)
        waitFor { list.adapter!!.itemCount == 11 }

        val card = server.data.getJSONArray("identity_cards").getJSONObject(0)
        // The saved card carries the id of the picked country, and its row at index 9 shows label
        // / address.
        assertEquals(BaseSearchParamsView.getCountries(true, false, null)[position].id, card.getInt("country_id"))
        assertEquals("Home / Oslo, Karl Johans gate 1", rowTexts()[9])
    }
}
