/*
 * Fetches the current user's friends from the API and rewrites the sync account's raw contacts
 * from them in one batch. The service hands the system the binder of a lazily made sync adapter,
 * whose onPerformSync calls performSync. performSync deletes the account's raw contacts, then
 * inserts one raw contact and one name row per friend.
 */
package com.vk.contacts

import android.accounts.Account
import android.app.Service
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.ContentProviderOperation
import android.content.Context
import android.content.Intent
import android.content.SyncResult
import android.os.Bundle
import android.os.IBinder
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.RawContacts
import com.vk.api.base.ApiRequest
import com.vtosters.lite.auth.VKAccountManager
import org.json.JSONObject

/**
 * The system's contacts sync for the app's account: writes the account's friends as contacts of
 * that account, replacing those of the last sync.
 */
class ContactsSyncAdapterService : Service() {

    /**
     * Made on first bind from the application context; true asks the framework to auto-initialize
     * the sync adapter.
     */
    private val adapter by lazy {
        object : AbstractThreadedSyncAdapter(applicationContext, true) {
            override fun onPerformSync(account: Account, extras: Bundle, authority: String, provider: ContentProviderClient, syncResult: SyncResult) =
                performSync(context, account, extras)
        }
    }

    override fun onBind(intent: Intent): IBinder = adapter.syncAdapterBinder

    /** The friends of a user with their names. */
    private class FriendsRequest(userId: Int) : ApiRequest<List<Pair<Int, String>>>("friends.get") {
        init {
            addIntParam("user_id", userId)
            addParam("fields", "first_name,last_name")
        }

        override fun parseResponse(json: JSONObject): List<Pair<Int, String>> {
            val items = json.getJSONObject("response").getJSONArray("items")
            // Each friend becomes (id, name); optString gives an empty string for a missing field
            // and trim drops the spare space, so first name "Anna" with no last name yields
            // "Anna".
            return (0 until items.length()).map { items.getJSONObject(it) }
                .map { it.getInt("id") to "${it.optString("first_name")} ${it.optString("last_name")}".trim() }
        }
    }

    companion object {
        fun performSync(context: Context, account: Account, extras: Bundle) {
            // The user id comes from VKAccountManager's current account; the account argument only
            // scopes the rows that are deleted and written.
            val friends = FriendsRequest(VKAccountManager.getCurrent().uid).execute()
            // CALLER_IS_SYNCADAPTER marks these writes as the sync adapter's own, so the provider
            // removes deleted rows outright instead of flagging them for a later sync.
            val rawContacts = RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()
            // The delete comes first in the batch and clears every raw contact of this account, so
            // each sync starts from an empty set.
            val operations = arrayListOf(ContentProviderOperation.newDelete(rawContacts)
                .withSelection("${RawContacts.ACCOUNT_NAME} = ? AND ${RawContacts.ACCOUNT_TYPE} = ?", arrayOf(account.name, account.type)).build())
            friends.forEach { (id, name) ->
                val index = operations.size
                // The index is taken before this insert, so it is this raw contact's place in the
                // batch: after the delete at 0, the first friend's raw contact is 1 and its name
                // row 2, the second friend's 3 and 4. Yielding is allowed at each raw contact.
                operations += ContentProviderOperation.newInsert(rawContacts).withYieldAllowed(true)
                    .withValue(RawContacts.ACCOUNT_NAME, account.name).withValue(RawContacts.ACCOUNT_TYPE, account.type)
                    .withValue(RawContacts.SOURCE_ID, id.toString()).build()
                // The back reference fills RAW_CONTACT_ID with the id produced by the insert at
                // index.
                operations += ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, index)
                    .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, name).build()
            }
            // Sends every operation to the contacts provider in a single applyBatch call.
            context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
        }
    }
}
