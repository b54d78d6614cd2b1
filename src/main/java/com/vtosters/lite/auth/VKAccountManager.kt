package com.vtosters.lite.auth

import android.content.Context
import com.vk.api.base.ApiConfig
import com.vk.bridges.Account
import com.vk.bridges.AuthBridgeAccount
import com.vk.bridges.MusicAccountSettings
import com.vk.common.cache.SerializerCache
import com.vk.core.util.AppContextHolder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's accounts: those signed in on this device, each with its token, and which one is
 * current. The current one's token goes with every API call.
 */
object VKAccountManager : AuthBridgeAccount {

    private const val PREFS = "vk_accounts"
    private const val KEY_ACCOUNTS = "accounts"
    private const val KEY_CURRENT = "current_uid"

    /**
     * Read anew on each access, so no stale copy of the preferences is held here.
     */
    private val prefs get() = AppContextHolder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The signed-in account, or an empty one (uid 0) when nobody is signed in. */
    @JvmStatic
    fun getCurrent(): Account = current()?.let(::toAccount) ?: Account(0, "", null, false, null)

    @JvmStatic
    fun isSignedIn() = current() != null

    override fun getUserId() = getCurrent().uid

    override fun getUserName() = getCurrent().name

    override fun getUserSettings() = current().let {
        // With no current account the defaults match signIn's: a 30-minute limit, no restriction
        // and no subscription.
        MusicAccountSettings(it?.optInt("music_limit", 30) ?: 30, it?.optBoolean("music_restricted") == true, it?.optBoolean("music_subscription") == true)
    }

    /** Keeps [account] with its [token] and its [music] settings, and makes it current. */
    fun signIn(account: Account, token: String, music: MusicAccountSettings = MusicAccountSettings(30, false, false)) {
        // Any earlier entry with the same uid is dropped first, so signing in again replaces it
        // and puts it last.
        val saved = stored().filter { it.getInt("uid") != account.uid } + JSONObject()
            .put("uid", account.uid).put("name", account.name).put("avatar", account.avatarUrl)
            .put("female", account.female).put("birth_date", account.birthDate).put("token", token)
            .put("music_limit", music.getBackgroundListenLimitMinutes()).put("music_restricted", music.isMusicRestricted())
            .put("music_subscription", music.hasMusicSubscription())
        // Writing with account.uid makes this account current and sets the API token to its token.
        write(saved, account.uid)
    }

    /** Makes the saved account [uid] current; false when it is not saved. */
    fun switchTo(uid: Int): Boolean {
        // Checked first, so an unknown uid never leaves nobody current.
        if (stored().none { it.getInt("uid") == uid }) return false
        write(stored(), uid)
        return true
    }

    /** Leaves the current account saved for a later switch, and signs out. */
    fun signOut() = write(stored(), 0)

    fun savedAccounts(): List<Account> = stored().map(::toAccount)

    /** Forgets the saved account [uid]; signs out if it was current. */
    fun remove(uid: Int) {
        val current = prefs.getInt(KEY_CURRENT, 0)
        // Keeps the current uid unless it is the one removed; then 0 means nobody is current.
        write(stored().filter { it.getInt("uid") != uid }, if (current == uid) 0 else current)
    }

    private fun current(): JSONObject? {
        val uid = prefs.getInt(KEY_CURRENT, 0)
        // Every read of the current account also puts its token into ApiConfig, so the token
        // follows what is stored.
        return stored().firstOrNull { it.getInt("uid") == uid }?.also { ApiConfig.accessToken = it.getString("token") }
    }

    private fun stored(): List<JSONObject> {
        // With nothing stored yet, "[]" gives an empty list.
        val array = JSONArray(prefs.getString(KEY_ACCOUNTS, "[]"))
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    private fun write(accounts: List<JSONObject>, currentUid: Int) {
        // Changing to a different uid, including to or from 0, clears the serializer cache.
        // Rewriting the same uid keeps the cache.
        if (currentUid != prefs.getInt(KEY_CURRENT, 0)) SerializerCache.clearAll()
        // apply() writes to disk later, but the in-memory preferences change at once, so the next
        // stored() call sees the change.
        prefs.edit().putString(KEY_ACCOUNTS, JSONArray(accounts).toString()).putInt(KEY_CURRENT, currentUid).apply()
        // When no saved account matches, as with uid 0, the token becomes empty.
        ApiConfig.accessToken = accounts.firstOrNull { it.getInt("uid") == currentUid }?.getString("token").orEmpty()
    }

    /**
     * An avatar or birth date that is missing or empty becomes null.
     */
    private fun toAccount(json: JSONObject) = Account(
        json.getInt("uid"), json.getString("name"), json.optString("avatar").ifEmpty { null },
        json.optBoolean("female"), json.optString("birth_date").ifEmpty { null }
    )
}
