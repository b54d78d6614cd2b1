/*
 * Runs SyncAccountTask for a signed-in account and inspects the ContentProviderOperations that
 * Robolectric's content resolver shadow recorded for the contacts authority. The test expects
 * seven operations: a delete first, then three pairs whose second operation targets
 * ContactsContract.Data.CONTENT_URI.
 */
package com.vk.contacts

import android.accounts.Account
import android.provider.ContactsContract
import com.vk.api.base.ApiServerTestBase
import com.vtosters.lite.auth.VKAccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncAccountTaskTest : ApiServerTestBase() {

    @Test
    fun writesTheAccountsFriendsAsItsContacts() {
        VKAccountManager.signIn(com.vk.bridges.Account(1, "Anna Orlova", null, true, null), "token")
        SyncAccountTask(Account("Anna Orlova", "com.vtosters.lite")).run()
        val operations = shadowOf(context.contentResolver).getContentProviderOperations(ContactsContract.AUTHORITY)
        assertEquals(7, operations.size)
        assertTrue(operations[0].isDelete)
        // drop(1) removes the delete, and the odd indices of the remaining six (1, 3 and 5) pick
        // the second operation of each pair.
        assertEquals(List(3) { ContactsContract.Data.CONTENT_URI }, operations.drop(1).filterIndexed { index, _ -> index % 2 == 1 }.map { it.uri })
    }
}
