package com.vk.bridges

import android.content.Context
import com.vk.api.base.ApiExt
import com.vk.api.base.ApiRequest
import com.vk.catalog2.core.api.toCatalogObservable
import org.json.JSONObject

/**
 * The app's video services that catalog screens call.
 */
class VideoBridge {

    /** Deletes album [albumId] of [ownerId]; [callback] runs once it is gone, an error is shown. */
    fun deleteAlbum(context: Context, albumId: Int, ownerId: Int, callback: () -> Unit) {
        // The callback runs only on success. On failure only the error is shown, through
        // [context].
        VideoDeleteAlbum(albumId, ownerId).toCatalogObservable().subscribe({ callback() }, { ApiExt.showError(it, context) })
    }

    private class VideoDeleteAlbum(albumId: Int, ownerId: Int) : ApiRequest<Boolean>("video.deleteAlbum") {
        init {
            addIntParam("album_id", albumId)
            addIntParam("owner_id", ownerId)
        }

        /**
         * Only a response of exactly 1 counts as success; any other value gives false.
         */
        override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
    }

    companion object {
        /**
         * One shared instance, built with the companion and handed out by instance().
         */
        private val instance = VideoBridge()

        fun instance() = instance
    }
}
