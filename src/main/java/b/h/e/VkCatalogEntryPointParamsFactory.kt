/*
 * Maps a catalog screen, named by the entry point name derived from its fragment class, to the
 * CatalogEntryPointParams that screen needs. The caller must be a FragmentImpl that also
 * implements CatalogOnClickListener, or create returns null. Every resolved case shares the
 * fragment's context, the name, the listener and a stickers navigator built from the hosting
 * activity. Each case may then add its own extras, such as analytics, a scroll screen type or a
 * bind listener. Names with no branch throw CatalogEntryPointResolveFailedException.
 */
package b.h.e

import app.integration.analytics.catalog.CatalogAnalyticsImpl
import com.vk.catalog2.core.CatalogEntryPointFactory
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.analytics.CatalogAnalyticsHelper
import com.vk.catalog2.core.analytics.CompositeCatalogBindListener
import com.vk.catalog2.core.entryPointNameFor
import com.vk.catalog2.core.error.CatalogEntryPointResolveFailedException
import com.vk.catalog2.core.util.CatalogOnClickListener
import com.vk.core.fragments.FragmentImpl
import com.vk.friends.catalog.FriendsCatalogFragment
import com.vk.metrics.performance.scroll.ScrollScreenType
import com.vk.music.fragment.MusicArtistCatalogFragment
import com.vk.music.fragment.MusicCatalogFragment
import com.vk.music.fragment.MusicDiscoverSearchCatalogFragment
import com.vk.music.fragment.MusicOwnerCatalogFragment
import com.vk.profile.catalog.CommunitiesCatalogFragment
import com.vk.profile.ui.video.CommunityVideoCatalogFragment
import com.vk.profile.ui.video.ProfileVideoCatalogFragment
import com.vk.shoppingcenter.fragment.ShoppingCenterCatalogFragment
import com.vk.stickers.bridge.getStickersBridge
import com.vtosters.lite.fragments.gifts.GiftsCatalogFragment
import com.vtosters.lite.fragments.stickers.StickersCatalogFragment
import com.vtosters.lite.fragments.video.VideoCatalogFragment
import com.vtosters.lite.fragments.video.VideoOwnerCatalogFragment

class VkCatalogEntryPointParamsFactory : CatalogEntryPointFactory {

    /**
     * Returns null when the caller lacks either required type, but throws for a name that has no
     * branch.
     */
    override fun create(caller: Any?, entryPointName: String): CatalogEntryPointParams? {
        val fragment = caller as? FragmentImpl ?: return null
        // The context is asserted non-null before the listener check, so a fragment without a
        // context throws even if it would have returned null.
        val ctx = fragment.context!!
        val onClickListener = caller as? CatalogOnClickListener ?: return null

        // The navigator is created from the hosting activity on every call, before the name is
        // matched. requireActivity must therefore succeed even for names that end up throwing.
        val stickersBridge = getStickersBridge()
        val stickersNavigator = stickersBridge.createNavigator(fragment.requireActivity())

        // Each branch compares against a name from entryPointNameFor, so a fragment class not
        // listed here falls through to the exception.
        return when (entryPointName) {
            // The shopping and music screens in this group get only the shared arguments.
            entryPointNameFor(ShoppingCenterCatalogFragment::class),
            entryPointNameFor(MusicDiscoverSearchCatalogFragment::class),
            entryPointNameFor(MusicOwnerCatalogFragment::class),
            entryPointNameFor(MusicCatalogFragment::class) -> CatalogEntryPointParams(
                context = ctx,
                entryPointName = entryPointName,
                onClickListener = onClickListener,
                stickersNavigator = stickersNavigator,
            )
            // Communities also report through a new CatalogAnalyticsHelper that wraps
            // CatalogAnalyticsImpl.
            entryPointNameFor(CommunitiesCatalogFragment::class) -> CatalogEntryPointParams(
                context = ctx,
                entryPointName = entryPointName,
                onClickListener = onClickListener,
                stickersNavigator = stickersNavigator,
                analyticsHelper = CatalogAnalyticsHelper(CatalogAnalyticsImpl())
            )
            // All four video catalogs are tagged with the FEED_VIDEO scroll screen type.
            entryPointNameFor(VideoOwnerCatalogFragment::class),
            entryPointNameFor(CommunityVideoCatalogFragment::class),
            entryPointNameFor(ProfileVideoCatalogFragment::class),
            entryPointNameFor(VideoCatalogFragment::class) -> CatalogEntryPointParams(
                context = ctx,
                entryPointName = entryPointName,
                onClickListener = onClickListener,
                stickersNavigator = stickersNavigator,
                scrollScreenType = ScrollScreenType.FEED_VIDEO
            )
            // Gifts and stickers also receive the same navigator, wrapped in a one-element
            // stickersNavigators list.
            entryPointNameFor(GiftsCatalogFragment::class),
            entryPointNameFor(StickersCatalogFragment::class) -> CatalogEntryPointParams(
                context = ctx,
                entryPointName = entryPointName,
                onClickListener = onClickListener,
                stickersNavigator = stickersNavigator,
                stickersNavigators = listOf(stickersNavigator)
            )
            // The artist screen has its own branch but passes the same arguments as the first
            // group.
            entryPointNameFor(MusicArtistCatalogFragment::class) -> CatalogEntryPointParams(
                context = ctx,
                entryPointName = entryPointName,
                onClickListener = onClickListener,
                stickersNavigator = stickersNavigator,
            )
            // Friends combines the FRIENDS scroll screen type, analytics and a composite bind
            // listener.
            entryPointNameFor(FriendsCatalogFragment::class) -> CatalogEntryPointParams(
                context = ctx,
                entryPointName = entryPointName,
                onClickListener = onClickListener,
                stickersNavigator = stickersNavigator,
                scrollScreenType = ScrollScreenType.FRIENDS,
                analyticsHelper = CatalogAnalyticsHelper(CatalogAnalyticsImpl()),
                bindListener = CompositeCatalogBindListener().apply {
                    // The composite holds just this one listener.
                    addListener(FriendsCatalogFragment.MarkAsReadOnBind())
                }
            )
            else -> throw CatalogEntryPointResolveFailedException("Unknown how to create entrypoint: entryPointName=$entryPointName caller=$caller")
        }
    }

}
