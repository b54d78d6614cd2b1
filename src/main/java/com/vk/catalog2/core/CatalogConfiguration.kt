/*
 * Describes a catalog screen. The interface says what a screen needs: a parser, a data source and
 * a holder for each block. The default class fills these in for one API entry point and picks
 * holders by block kind, data type and view type. A configuration round-trips through a Bundle
 * under two keys. The params class carries what one screen's holders share, including a command
 * bus made once per params object.
 */
package com.vk.catalog2.core

import android.content.Context
import android.os.Bundle
import com.vk.catalog2.core.analytics.CatalogAnalyticsHelper
import com.vk.catalog2.core.analytics.CatalogBindListener
import com.vk.catalog2.core.api.CatalogApiDataSource
import com.vk.catalog2.core.api.CatalogDataSource
import com.vk.catalog2.core.api.SearchRequestFactory
import com.vk.catalog2.core.api.dto.CatalogDataType
import com.vk.catalog2.core.api.dto.CatalogViewType
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.events.CatalogCommandsBus
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.containers.HorizontalListVh
import com.vk.catalog2.core.holders.containers.ShowAllListVh
import com.vk.catalog2.core.holders.group.GroupVh
import com.vk.catalog2.core.holders.items.CatalogHeaderVh
import com.vk.catalog2.core.holders.items.CatalogItemVh
import com.vk.catalog2.core.holders.items.VideoAlbumVh
import com.vk.catalog2.core.holders.video.VideoItemListSmallVh
import com.vk.catalog2.core.holders.shopping.LinkGridVh
import com.vk.catalog2.core.holders.stickers.StickerPackDoubleStackedSliderItemVh
import com.vk.catalog2.core.holders.stickers.StickerPackSliderLargeItemVh
import com.vk.catalog2.core.holders.stickers.StickerPackTripleStackedSliderItemVh
import com.vk.catalog2.core.holders.stickers.StickerPackVerticalListItemVh
import com.vk.catalog2.core.util.CatalogOnClickListener
import com.vk.audioipc.core.AudioPlayer
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.dto.stickers.StickerStockItem
import com.vk.music.common.Music
import com.vk.metrics.performance.scroll.ScrollScreenType
import com.vk.stickers.bridge.StickersNavigator
import kotlin.reflect.KClass

/**
 * What a catalog screen shows and how: where its data comes from and which holder shows each kind
 * of block. It is saved in the screen's arguments ([toBundle]) and read back by the app's factory.
 */
interface CatalogConfiguration {
    fun parser(): CatalogParser

    fun dataSource(): CatalogDataSource

    /**
     * Picks the view holder for one kind of block; params carries the screen's shared state.
     */
    fun createHolder(dataType: CatalogDataType, viewType: CatalogViewType, block: UIBlock?, params: CatalogEntryPointParams): CatalogViewHolder

    fun toBundle(): Bundle

    /** Where this catalog's search goes; null when the catalog has no search. */
    fun searchRequestFactory(): SearchRequestFactory? = null

    /** The id of the owner whose catalog this is; 0 for the user's own. */
    fun id(): Int = 0
}

/**
 * A catalog of the API's [entryPoint] (of [ownerId] when not 0), shown by the common holders.
 */
open class DefaultCatalogConfiguration(val entryPoint: String, val ownerId: Int = 0) : CatalogConfiguration {

    /**
     * Rebuilds from the keys toBundle writes; missing keys give an empty entry point and owner 0.
     */
    constructor(bundle: Bundle) : this(bundle.getString(KEY_ENTRY_POINT).orEmpty(), bundle.getInt(KEY_OWNER_ID))

    /**
     * One parser per configuration, shared by every data source it makes.
     */
    private val parser = CatalogParser()

    override fun parser() = parser

    override fun id() = ownerId

    /**
     * Returns a new data source on each call, all of them using the same parser.
     */
    override fun dataSource(): CatalogDataSource = CatalogApiDataSource(parser, entryPoint, ownerId)

    /**
     * The checks run top to bottom and the first match wins. A HEADER view type beats every data
     * type, and any list block beats the per-item types, so a UIBlockList of DATA_TYPE_VIDEOS gets
     * HorizontalListVh, not VideoItemListSmallVh. Videos in a view type other than LIST fall
     * through to CatalogItemVh.
     */
    override fun createHolder(dataType: CatalogDataType, viewType: CatalogViewType, block: UIBlock?, params: CatalogEntryPointParams): CatalogViewHolder =
        when {
            viewType == CatalogViewType.HEADER -> CatalogHeaderVh(this, params)
            block is UIBlockList && dataType == CatalogDataType.DATA_SYNTHETIC_SHOW_ALL -> ShowAllListVh(this, params, block)
            block is UIBlockList && dataType == CatalogDataType.DATA_TYPE_LINKS -> LinkGridVh()
            block is UIBlockList -> HorizontalListVh(this, params)
            dataType == CatalogDataType.DATA_TYPE_VIDEO_ALBUMS -> VideoAlbumVh(params)
            dataType == CatalogDataType.DATA_TYPE_VIDEOS && viewType == CatalogViewType.LIST -> VideoItemListSmallVh()
            dataType == CatalogDataType.DATA_TYPE_GROUPS -> GroupVh(R.layout.catalog_group_item, 0, params.analyticsHelper, true)
            dataType == CatalogDataType.DATA_TYPE_STICKER_PACKS -> stickerPackHolder(viewType, params)
            else -> CatalogItemVh(params)
        }

    /**
     * Builds open and buy actions on the screen's navigator and gives them to the holder for the
     * view type; any other view type gets the double-stacked slider.
     */
    private fun stickerPackHolder(viewType: CatalogViewType, params: CatalogEntryPointParams): CatalogViewHolder {
        val navigator = params.stickersNavigator
        val open = { context: Context, pack: StickerStockItem -> navigator.openPack(context, pack) }
        // A purchase error is shown as a toast of its message, or an empty one if there is none;
        // the trailing let makes the lambda return Unit rather than the Disposable.
        val buy = { pack: StickerStockItem -> navigator.buy(pack).subscribe({ }, { e -> ToastUtils.showToast(e.message.orEmpty()) }).let { } }
        return when (viewType) {
            // Only the list holder also gets a gift action, and the large slider gets only the
            // open action.
            CatalogViewType.LIST -> StickerPackVerticalListItemVh(open, buy, { context, pack -> navigator.openGift(context, pack) })
            CatalogViewType.LARGE_SLIDER -> StickerPackSliderLargeItemVh(open)
            CatalogViewType.TRIPLE_STACKED_SLIDER -> StickerPackTripleStackedSliderItemVh(open, buy)
            else -> StickerPackDoubleStackedSliderItemVh(open, buy)
        }
    }

    /**
     * Writes just the two keys the bundle constructor reads.
     */
    override fun toBundle() = Bundle().apply {
        putString(KEY_ENTRY_POINT, entryPoint)
        putInt(KEY_OWNER_ID, ownerId)
    }

    companion object {
        private const val KEY_ENTRY_POINT = "catalog_entry_point"
        private const val KEY_OWNER_ID = "catalog_owner_id"
    }
}

/**
 * What the holders of one catalog screen share: its context, click listener, bus and helpers.
 */
class CatalogEntryPointParams(
    val context: Context,
    val entryPointName: String,
    val onClickListener: CatalogOnClickListener,
    val stickersNavigator: StickersNavigator,
    val stickersNavigators: List<StickersNavigator> = emptyList(),
    val scrollScreenType: ScrollScreenType? = null,
    val analyticsHelper: CatalogAnalyticsHelper? = null,
    val bindListener: CatalogBindListener? = null
) {
    /**
     * Created with the params, so all holders of one screen share one bus.
     */
    private val bus = CatalogCommandsBus()

    fun eventsBus(): CatalogCommandsBus = bus

    /**
     * The player is fetched on each call, not stored.
     */
    fun playerModel(): AudioPlayer = Music.Components.getPlayer()

    fun isTablet() = Screen.isTablet()
}

/**
 * Makes the [CatalogEntryPointParams] of a catalog screen by its entry point name.
 */
interface CatalogEntryPointFactory {
    fun create(caller: Any?, entryPointName: String): CatalogEntryPointParams?
}

/** The entry point name of the catalog screen [fragmentClass]. */
fun entryPointNameFor(fragmentClass: KClass<*>): String = fragmentClass.java.simpleName
