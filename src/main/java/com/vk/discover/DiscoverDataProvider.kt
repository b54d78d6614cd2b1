package com.vk.discover

import android.os.Parcel
import android.os.Parcelable
import com.vk.dto.discover.DiscoverCategory
import com.vk.dto.discover.DiscoverCategoryType
import com.vk.dto.discover.DiscoverIntent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Loads the discover feeds page by page and their sections, and keeps the loaded feeds for the
 * screens that come back to them; a kept feed older than [LIFETIME] is loaded again.
 */
object DiscoverDataProvider {

    /**
     * Ten minutes in milliseconds.
     */
    private const val LIFETIME = 10 * 60 * 1000L
    private const val PAGE_SIZE = 10

    /** Which feed: its id, position among the sections, kind, section title and source. */
    data class DiscoverId(
        val id: String,
        val offset: Int,
        val type: DiscoverCategoryType,
        val section: String?,
        val dataProvider: Boolean
    ) : Parcelable {

        /**
         * Read order in CREATOR must match this write order field by field.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeInt(offset)
            // Written as an ordinal, so reordering DiscoverCategoryType changes what a stored
            // parcel reads back as.
            dest.writeInt(type.ordinal)
            dest.writeString(section)
            dest.writeInt(if (dataProvider) 1 else 0)
        }

        override fun describeContents() = 0

        companion object {
            @JvmStatic
            fun createDefault() = DiscoverId("discover", Int.MAX_VALUE, DiscoverCategoryType.DISCOVER, null, false)

            @JvmField
            val CREATOR = object : Parcelable.Creator<DiscoverId> {
                // The id is never null when written, so the !! holds for parcels written by
                // writeToParcel.
                override fun createFromParcel(source: Parcel) = DiscoverId(source.readString()!!, source.readInt(),
                    DiscoverCategoryType.values()[source.readInt()], source.readString(), source.readInt() == 1)

                override fun newArray(size: Int) = arrayOfNulls<DiscoverId>(size)
            }
        }
    }

    /** The feeds being loaded now. */
    val pendingIds: MutableSet<DiscoverId> = java.util.Collections.synchronizedSet(HashSet())

    /**
     * Plain maps: every access below that holds a lock takes it on the map itself.
     */
    private val containers = HashMap<DiscoverId, DiscoverItemsContainer>()
    private val news = HashMap<DiscoverId, NewsEntriesContainer>()
    private var categories = DiscoverCategoriesContainer()

    /** Told of every feed page loaded ahead of time. */
    val loadListeners = CopyOnWriteArrayList<(DiscoverItemsContainer) -> Unit>()

    /**
     * A container needs items and a load within LIFETIME to count as valid.
     */
    fun isValid(container: DiscoverItemsContainer) = container.items.isNotEmpty() && isActual(container)

    fun isActual(container: DiscoverItemsContainer) = isFresh(container.info.loadedAt)

    fun isActual(container: DiscoverCategoriesContainer) = container.categories.isNotEmpty() && isFresh(container.loadedAt)

    fun isActual(container: NewsEntriesContainer) = isFresh(container.loadedAt)

    /**
     * Compares the id string only, not position, kind or source.
     */
    fun isActualFor(container: DiscoverItemsContainer, id: DiscoverId) = container.info.id == id.id

    fun isActualFor(container: NewsEntriesContainer, id: DiscoverId) = container.id == id.id

    /**
     * A loadedAt of 0, as in a new container, counts as stale.
     */
    private fun isFresh(loadedAt: Long) = System.currentTimeMillis() - loadedAt < LIFETIME

    /** The kept feed [id], or one empty container when none is kept. */
    fun loadCached(id: DiscoverId): Observable<List<DiscoverItemsContainer>> =
        Observable.fromCallable { listOf(synchronized(containers) { containers[id]?.copy() } ?: DiscoverItemsContainer()) }

    fun save(id: DiscoverId, container: DiscoverItemsContainer) {
        synchronized(containers) { containers[id] = container.copy() }
    }

    /**
     * Same as save: stores a copy under id.
     */
    fun storeLoaded(id: DiscoverId, container: DiscoverItemsContainer) = save(id, container)

    fun notifyLoaded(container: DiscoverItemsContainer) = loadListeners.forEach { it(container) }

    /** The first page: the kept feed while it is fresh, else from the server; a reload always asks the server. */
    fun reload(id: DiscoverId, isFirstLoad: Boolean): Observable<DiscoverItemsContainer> =
        if (isFirstLoad) {
            // The cached container decides in FirstContainerLoader whether a request is made;
            // results arrive on the main thread.
            loadCached(id).flatMap(FirstContainerLoader(id, DiscoverIntent.INITIAL)).observeOn(AndroidSchedulers.mainThread())
        } else {
            loadContainer(id, true, DiscoverIntent.RELOAD)
        }

    fun loadMore(id: DiscoverId, from: String?): Observable<DiscoverItemsContainer> = load(id, from)

    fun loadContainer(id: DiscoverId, isFirst: Boolean, intent: DiscoverIntent): Observable<DiscoverItemsContainer> =
        load(id, if (isFirst) null else containers[id]?.info?.nextFrom)

    private fun load(id: DiscoverId, from: String?): Observable<DiscoverItemsContainer> {
        // Marked pending before the request is made.
        pendingIds.add(id)
        return DiscoverGet(id.id, from, PAGE_SIZE).toUiObservable()
            .doOnNext(RemoveIdOnSuccess(id))
            .doOnError(RemoveIdOnError(id))
    }

    /** The posts of a plain-feed section: the kept ones while fresh, else from the server. */
    fun loadFeed(id: DiscoverId): Observable<out NewsEntriesContainer> =
        Observable.fromCallable { listOf(synchronized(news) { news[id] } ?: NewsEntriesContainer()) }.flatMap(NewsLoader(id))

    fun loadNews(id: DiscoverId, from: String?): Observable<NewsEntriesContainer> =
        load(id, from).map { page ->
            NewsEntriesContainer(page.items.mapNotNull { it.entry }, page.info.nextFrom, page.info.loadedAt, id.id)
        }.doOnNext { synchronized(news) { news[id] = it } }

    /** The sections: the kept ones while fresh, else from the server; [preload] also fetches the selected one's feed. */
    fun loadCategories(intent: DiscoverIntent, preload: Boolean): Observable<DiscoverCategoriesContainer> =
        Observable.just(categories)
            .flatMap(ContainerLoader(intent))
            .doOnNext { categories = it }
            .doOnNext(PreloadTrigger(preload))

    fun loadCategoriesPage(force: Boolean, intent: DiscoverIntent): Observable<DiscoverCategoriesContainer> =
        DiscoverGetCategories().toUiObservable()

    /** The new sections, after forgetting the kept feeds of the [old] sections that changed. */
    fun mergeWithContainer(page: Observable<DiscoverCategoriesContainer>, old: DiscoverCategoriesContainer) =
        page.map(CategoriesMerger(old))

    /**
     * A null other is never the same.
     */
    fun isSameCategory(category: DiscoverCategory, other: DiscoverCategory?) = other != null && category.id == other.id

    /**
     * The section's position becomes the offset; source is always false here.
     */
    fun categoryId(category: DiscoverCategory, position: Int) =
        DiscoverId(category.id, position, category.type, category.title, false)

    /** Forgets the kept feed [id]. */
    fun registerId(id: DiscoverId) {
        // Each map is cleared under its own lock, one after the other, never both at once.
        synchronized(containers) { containers.remove(id) }
        synchronized(news) { news.remove(id) }
    }
}
