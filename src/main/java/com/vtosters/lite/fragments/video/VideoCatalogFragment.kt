/*
 * Shows the viewer's video catalog as a catalog screen. The configuration has owner id 0 and feeds
 * a VideoCatalogVh root holder, and that holder is also told of pause and resume. Video pushes
 * that the app's NotificationCenter raises under VIDEO_EVENT are turned into commands on the
 * catalog bus until the returned disposable is disposed.
 */
package com.vtosters.lite.fragments.video

import android.os.Bundle
import b.h.g.l.NotificationCenter
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.R
import com.vk.catalog2.core.events.CatalogCommandsBus
import com.vk.catalog2.core.events.common.VideoNotificationListener
import com.vk.catalog2.core.fragments.BaseCatalogFragment
import com.vk.catalog2.core.holders.video.VideoCatalogVh
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/** The viewer's video catalog. */
class VideoCatalogFragment : BaseCatalogFragment() {
    override fun createConfiguration() = VideoCatalogConfiguration()

    override fun title(): String = getString(R.string.catalog_title_video)

    override fun createRootViewHolder(params: CatalogEntryPointParams) = VideoCatalogVh(this, configuration(), params)

    override fun onPause() {
        // Only a root holder that is a VideoCatalogVh gets the pause; any other holder type is
        // passed over without error.
        super.onPause()
        (rootViewHolder() as? VideoCatalogVh)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        (rootViewHolder() as? VideoCatalogVh)?.onResume()
    }

    override fun subscribeExternalEvents(bus: CatalogCommandsBus): Disposable {
        val listener = VideoNotificationListener<Bundle>(bus)
        NotificationCenter.getInstance().register(VIDEO_EVENT, listener)
        // Disposing unregisters the same listener instance that was registered above.
        return Disposables.fromAction { NotificationCenter.getInstance().unregister(listener) }
    }

    companion object {
        /** The app event of a video push. */
        const val VIDEO_EVENT = 9
    }
}
