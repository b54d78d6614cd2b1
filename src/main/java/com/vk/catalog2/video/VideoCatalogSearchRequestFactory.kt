/*
 * Runs the video catalog's search as video.search requests. The factory keeps one
 * VideoSearchFilter, and searchParams hands out that same object. Each page load reads the current
 * query and filter state, so filter edits apply from the next load on.
 */
package com.vk.catalog2.video

import com.vk.api.base.ApiRequest
import com.vk.catalog2.core.CatalogParser
import com.vk.catalog2.core.api.SearchRequestFactory
import com.vk.catalog2.core.api.dto.CatalogSectionResponse
import com.vk.catalog2.core.api.toCatalogObservable
import io.reactivex.Observable
import org.json.JSONObject

/** The video catalog's search, narrowed by the filters of [searchParams]. */
class VideoCatalogSearchRequestFactory(private val parser: CatalogParser) : SearchRequestFactory(parser, "video") {
    /**
     * One instance for the factory's whole life. Callers change it in place rather than replace
     * it.
     */
    private val filter = VideoSearchFilter()

    fun searchParams() = filter

    /**
     * startFrom is null for the first page and carries the server's paging cursor after that.
     */
    override fun loadSection(sectionId: String, startFrom: String?): Observable<CatalogSectionResponse> =
        VideoSearch(parser, query(), filter, startFrom).toCatalogObservable()
}

/** The videos that match [query] and [filter], as one section. */
class VideoSearch(private val parser: CatalogParser, query: String, filter: VideoSearchFilter, startFrom: String?) :
    ApiRequest<CatalogSectionResponse>("video.search") {
    init {
        addParam("q", query)
        addIntParam("sort", filter.sortType())
        addIntParam("hd", if (filter.highQuality()) 1 else 0)
        // The API's adult flag is the inverse of safe search.
        addIntParam("adult", if (filter.safeSearch()) 0 else 1)
        // Zero means any length, so no limit is sent.
        if (filter.duration() != 0) addIntParam("shorter", filter.duration())
        // Sends an absolute time in Unix seconds: with uploadDate 86400 the lower bound is now
        // minus one day.
        if (filter.uploadDate() != 0) addParam("date_from", (System.currentTimeMillis() / 1000 - filter.uploadDate()).toString())
        // Omitted on the first page.
        startFrom?.let { addParam("start_from", it) }
    }

    /**
     * The section sits under the reply's response object, and getJSONObject throws if that object
     * is missing.
     */
    override fun parseResponse(json: JSONObject) = parser.parseSectionResponse(json.getJSONObject("response"))
}
