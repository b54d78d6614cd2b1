package com.vk.auth.main

import android.content.Intent
import androidx.fragment.app.Fragment
import com.vk.api.base.ApiConfig
import com.vk.api.sdk.internal.ApiCommand
import com.vk.auth.api.commands.AuthorizeCommand
import com.vk.auth.api.commands.ReadCommand
import com.vk.auth.api.models.AuthResult
import com.vk.auth.enterphone.choosecountry.Country
import com.vk.bridges.Account
import com.vk.bridges.MusicAccountSettings
import com.vtosters.lite.auth.VKAccountManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Sign-in against the API: countries, age limits, legal links and the token that signing in
 * gives, which it stores as the current account.
 */
open class AuthModel {

    /**
     * Read on each use; throws while no API manager is set.
     */
    val apiManager get() = ApiConfig.apiManager!!

    val facebookModel = FacebookModel()

    /** The age range a new account may have. */
    class AgeLimits(val minAge: Int, val maxAge: Int)

    /** Told of the token that a Facebook sign-in gave. */
    interface FacebookTokenCallback {
        fun onError()
        fun onTokenReceived(token: String)
    }

    /**
     * Facebook sign-in. It needs the Facebook SDK, which this build does not ship, so it is never
     * available and a login reports an error.
     */
    class FacebookModel {
        fun isAvailable() = false

        fun login(fragment: Fragment, callback: FacebookTokenCallback) = callback.onError()

        fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) = Unit
    }

    /** Runs [command] on the IO scheduler and delivers its result on the main thread. */
    fun <T> execute(command: ApiCommand<T>): Observable<T> =
        Observable.fromCallable { command.execute(apiManager) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * The response is an object whose items array holds the countries.
     */
    fun loadCountries(): Observable<List<Country>> = execute(ReadCommand("database.getCountries", emptyMap()) { response ->
        val items = (response as JSONObject).getJSONArray("items")
        (0 until items.length()).map { Country(items.getJSONObject(it)) }
    })

    /** The country of the device's locale, when the server knows it. */
    fun predictCountry(): Observable<Country> = loadCountries().map { countries ->
        countries.firstOrNull { it.codeLong == Locale.getDefault().country } ?: Country.DEFAULT
    }

    fun loadAgeLimits(signUpParams: Map<String, String>): Observable<AgeLimits> =
        execute(ReadCommand("auth.getAgeLimits", signUpParams) { response ->
            (response as JSONObject).let { AgeLimits(it.getInt("min_age"), it.getInt("max_age")) }
        })

    /**
     * e.g. countryCode "RU" gives legalHost followed by "/privacy?cc=RU".
     */
    fun getPrivacyLink(countryCode: String) = "$legalHost/privacy?cc=$countryCode"

    fun getTermsLink(countryCode: String) = "$legalHost/terms?cc=$countryCode"

    /**
     * The token is stored as the current account only after the profile read in signIn succeeds.
     */
    fun authorize(state: VkAuthState): Observable<AuthResult> = signIn(execute(AuthorizeCommand("auth.signIn", state.params)))

    /**
     * Reads the profile of the user that [auth] signs in and keeps it, with the token, as the
     * current account.
     */
    protected fun signIn(auth: Observable<AuthResult>): Observable<AuthResult> = auth.flatMap { result ->
        execute(ReadCommand("users.get", mapOf("user_ids" to result.userId.toString(),
            "fields" to "sex,bdate,photo_100,audio_background_limit,music_restricted,music_subscription")) { response ->
            val user = (response as JSONArray).getJSONObject(0)
            // trim drops the space when a name part is missing.
            val name = "${user.optString("first_name")} ${user.optString("last_name")}".trim()
            // An empty photo or birthday becomes null; sex 1 gives true.
            val account = Account(result.userId, name, user.optString("photo_100").ifEmpty { null }, user.optInt("sex") == 1,
                user.optString("bdate").ifEmpty { null })
            // audio_background_limit is 30 when the server leaves it out.
            VKAccountManager.signIn(account, result.accessToken, MusicAccountSettings(user.optInt("audio_background_limit", 30),
                user.optBoolean("music_restricted"), user.optBoolean("music_subscription")))
            // The sign-in result passes on unchanged once the account is stored.
            result
        })
    }

    companion object {
        /** Where the terms and privacy pages live; a setting. */
        var legalHost = "https://m.example.com"
    }
}
