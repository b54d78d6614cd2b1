package com.vk.catalog2.core.api

import com.vk.api.base.ApiRequest
import com.vk.catalog2.core.CatalogParser
import com.vk.catalog2.core.api.dto.CatalogCatalogResponse
import com.vk.catalog2.core.api.dto.CatalogSectionResponse
import com.vk.catalog2.core.api.dto.replacement.CatalogReplacementResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/** The catalog of an entry point (music, video, stickers...), of [ownerId] when not 0, of [artistId] when given. */
class CatalogGetCatalog(private val parser: CatalogParser, entryPoint: String, ownerId: Int, artistId: String? = null) :
    ApiRequest<CatalogCatalogResponse>("catalog.getCatalog") {
    init {
        addParam("entry_point", entryPoint)
        // 0 leaves owner_id out, which is how the user's own catalog is asked for.
        if (ownerId != 0) addIntParam("owner_id", ownerId)
        artistId?.let { addParam("artist_id", it) }
    }

    /**
     * The answer sits under "response"; JSONException when it is missing.
     */
    override fun parseResponse(json: JSONObject) = parser.parseCatalog(json.getJSONObject("response"))
}

/** A page of a section, from [startFrom] (the first when null). */
class CatalogGetSection(private val parser: CatalogParser, sectionId: String, startFrom: String?) :
    ApiRequest<CatalogSectionResponse>("catalog.getSection") {
    init {
        addParam("section_id", sectionId)
        // Without start_from, the first page is asked for.
        startFrom?.let { addParam("start_from", it) }
    }

    override fun parseResponse(json: JSONObject) = parser.parseSectionResponse(json.getJSONObject("response"))
}

/** The blocks that replace [replacementIds] (a filter's choice, for one). */
class CatalogReplaceBlocks(private val parser: CatalogParser, private val replacementIds: List<String>) :
    ApiRequest<CatalogReplacementResponse>("catalog.replaceBlocks") {
    init {
        // Sent comma-joined: ids a and b go as "a,b". The list is also kept to hand to
        // parseReplacement.
        addParam("replacement_ids", replacementIds.joinToString(","))
    }

    override fun parseResponse(json: JSONObject) = parser.parseReplacement(json.getJSONObject("response"), replacementIds)
}

/** Section [sectionId] whole, to replace a list by. */
class CatalogReplaceSections(private val parser: CatalogParser, sectionId: String) :
    ApiRequest<CatalogSectionResponse>("catalog.getSection") {
    /**
     * Same method as CatalogGetSection but never with start_from, so it always gets the first
     * page.
     */
    init {
        addParam("section_id", sectionId)
    }

    override fun parseResponse(json: JSONObject) = parser.parseSectionResponse(json.getJSONObject("response"))
}

/** Saves the order of a list's items after editing. */
class CatalogReorderItems(contentId: String, itemIds: List<String>) : ApiRequest<Boolean>("catalog.reorderItems") {
    init {
        addParam("content_id", contentId)
        addParam("item_ids", itemIds.joinToString(","))
    }

    /**
     * True only when response is exactly 1. A missing or any other value reads as false.
     */
    override fun parseResponse(json: JSONObject) = json.optInt("response") == 1
}

/**
 * Where a catalog's presenters get their data.
 */
interface CatalogDataSource {
    fun loadCatalog(): Observable<CatalogCatalogResponse>

    fun loadSection(sectionId: String, startFrom: String?): Observable<CatalogSectionResponse>
}

/** A [CatalogDataSource] over the catalog API. */
class CatalogApiDataSource(
    private val parser: CatalogParser,
    private val entryPoint: String,
    private val ownerId: Int,
    private val artistId: String? = null
) : CatalogDataSource {
    /**
     * A new request per call. As fromCallable runs once per subscriber, each subscription sends it
     * again.
     */
    override fun loadCatalog() = CatalogGetCatalog(parser, entryPoint, ownerId, artistId).toCatalogObservable()

    override fun loadSection(sectionId: String, startFrom: String?) = CatalogGetSection(parser, sectionId, startFrom).toCatalogObservable()
}

/**
 * Searches within a catalog: each [search] sets the query that the next loads ask for.
 */
open class SearchRequestFactory(private val parser: CatalogParser, private val entryPoint: String) : CatalogDataSource {
    private var query = ""
    private var ref: String? = null

    fun setQuery(query: String, ref: String?) {
        this.query = query
        this.ref = ref
    }

    fun query() = query

    /**
     * Search has no catalog of its own: this completes at once without emitting.
     */
    override fun loadCatalog(): Observable<CatalogCatalogResponse> = Observable.empty()

    /**
     * The query is read when this is called, not when subscribed, so a later setQuery does not
     * change an Observable already made.
     */
    override fun loadSection(sectionId: String, startFrom: String?): Observable<CatalogSectionResponse> =
        CatalogSearch(parser, entryPoint, query, startFrom).toCatalogObservable()
}

/** The results of [query] within an entry point's catalog, as one section. */
class CatalogSearch(private val parser: CatalogParser, entryPoint: String, query: String, startFrom: String?) :
    ApiRequest<CatalogSectionResponse>("catalog.search") {
    init {
        addParam("entry_point", entryPoint)
        addParam("query", query)
        startFrom?.let { addParam("start_from", it) }
    }

    override fun parseResponse(json: JSONObject) = parser.parseSectionResponse(json.getJSONObject("response"))
}

/** Sends the request on Rx's IO scheduler and hands the answer to the main thread. */
fun <T> ApiRequest<T>.toCatalogObservable(): Observable<T> =
    Observable.fromCallable { execute() }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
