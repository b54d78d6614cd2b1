/*
 * Loads an artist's tracks by sending the audio.getAudiosByArtist request and parsing each item of
 * its response into a MusicTrack, returned as an Observable.
 */
package com.vk.music.model

import com.vk.api.base.ApiRequest
import com.vk.catalog2.core.api.toCatalogObservable
import com.vk.dto.music.MusicTrack
import io.reactivex.Observable
import org.json.JSONObject

/** An artist's tracks, from the API. */
class MusicArtistModelImpl {
    fun loadTracks(artistId: String): Observable<List<MusicTrack>> = AudioGetAudiosByArtist(artistId).toCatalogObservable()
}

/** The tracks of artist [artistId]. */
class AudioGetAudiosByArtist(artistId: String) : ApiRequest<List<MusicTrack>>("audio.getAudiosByArtist") {
    init {
        addParam("artist_id", artistId)
    }

    override fun parseResponse(json: JSONObject): List<MusicTrack> {
        // A response without response or items throws a JSONException, as does an item missing any
        // field that is read; item order is kept.
        val items = json.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { items.getJSONObject(it) }.map {
            MusicTrack(it.getInt("id"), it.getInt("owner_id"), it.getString("title"), it.getString("artist"), it.getString("url"), it.getInt("duration"))
        }
    }
}
