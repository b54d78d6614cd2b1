/*
 * Hosts a catalog screen. It resolves the entry-point params by name, builds a root holder from
 * them and the configuration, and passes lifecycle calls, voice results and clicks on to that
 * holder. The configuration is resolved lazily. A value restored in onCreate wins, then one from
 * the arguments, then createConfiguration(). onSaveInstanceState writes the configuration back
 * under the same key. The root holder and the external-event subscription live from onCreateView
 * to onDestroyView. Outside that span rootVh is null, so scrollToTop reports false.
 */
package com.vk.catalog2.core.fragments

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import b.h.e.VkCatalogEntryPointParamsFactory
import b.h.e.VkCatalogFactory
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.R
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockMusicArtist
import com.vk.catalog2.core.entryPointNameFor
import com.vk.catalog2.core.events.CatalogCommandsBus
import com.vk.catalog2.core.error.CatalogEntryPointResolveFailedException
import com.vk.catalog2.core.holders.common.CatalogRootVh
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.common.OnConfigurationChangeListener
import com.vk.catalog2.core.util.CatalogOnClickListener
import com.vk.core.fragments.BaseFragment
import com.vk.core.utils.VoiceUtils
import com.vk.music.fragment.MusicArtistCatalogFragment
import com.vk.navigation.ScrolledToTop
import io.reactivex.disposables.Disposable

/**
 * A catalog screen of the shell: its configuration (kept across restarts through the app's
 * factory) and its root holder. With a section in its arguments it shows only that section
 * ("show all").
 */
abstract class BaseCatalogFragment : BaseFragment(), CatalogOnClickListener, ScrolledToTop {

    /**
     * Null until configuration() or onCreate resolves it; it is cached from then on.
     */
    private var configuration: CatalogConfiguration? = null
    /**
     * Set in onCreateView and cleared in onDestroyView.
     */
    private var rootVh: CatalogViewHolder? = null
    /**
     * Held so that onDestroyView can end the subscription made in onCreateView.
     */
    private var externalEvents: Disposable? = null

    /** The catalog this screen opens with when nothing was saved. */
    abstract fun createConfiguration(): CatalogConfiguration

    /**
     * Becomes the toolbar title of the default root holder.
     */
    abstract fun title(): String

    /** Starts turning outside events (pushes, sticker purchases) into commands on [bus]. */
    protected open fun subscribeExternalEvents(bus: CatalogCommandsBus): Disposable? = null

    /**
     * Fallback order is the cached field (which onCreate may have set from saved state), then the
     * bundle in the arguments restored by the factory, then createConfiguration(). The result is
     * cached, so every later call returns the same instance.
     */
    fun configuration(): CatalogConfiguration = configuration
        ?: (arguments?.getBundle(KEY_CONFIGURATION)?.let { VkCatalogFactory().restore(it) } ?: createConfiguration()).also { configuration = it }

    fun rootViewHolder(): CatalogViewHolder? = rootVh

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the field only when saved state holds a configuration; otherwise configuration()
        // falls back later.
        savedInstanceState?.getBundle(KEY_CONFIGURATION)?.let { configuration = VkCatalogFactory().restore(it) }
    }

    /** The name the app's factory knows this screen's entry point by. */
    protected open fun entryPointName(): String = entryPointNameFor(this::class)

    /**
     * The finish action is passed only when the screen was opened for a result. In every other
     * case onBack is null, and CatalogRootVh then shows no back button.
     */
    protected open fun createRootViewHolder(params: CatalogEntryPointParams): CatalogViewHolder =
        CatalogRootVh(configuration(), params, title(), if (isLaunchedForResult()) ({ finish() }) else null, this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val name = entryPointName()
        // With no params for this name the screen fails with
        // CatalogEntryPointResolveFailedException rather than building a holder without params.
        val params = VkCatalogEntryPointParamsFactory().create(this, name)
            ?: throw CatalogEntryPointResolveFailedException("No entry point params for $name")
        // Subscribes before the holder is built, on the same bus that the holder's presenters use.
        // The default implementation subscribes to nothing and returns null.
        externalEvents = subscribeExternalEvents(params.eventsBus())
        val vh = createRootViewHolder(params)
        rootVh = vh
        return vh.createView(inflater, container, savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Text reaches the search only when the request is a recognized voice result and the root
        // holder is a CatalogRootVh, whose setQuery also submits it.
        VoiceUtils.getRecognizedText(requestCode, resultCode, data)?.let { (rootVh as? CatalogRootVh)?.setQuery(it) }
    }

    /**
     * Lets a root holder that listens for it react to the change, such as a new screen width.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (rootVh as? OnConfigurationChangeListener)?.onConfigurationChanged()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes only a configuration that has been resolved. A screen that never resolved one
        // saves nothing, and after a restore configuration() falls back to the arguments.
        configuration?.let { outState.putBundle(KEY_CONFIGURATION, VkCatalogFactory().save(it)) }
    }

    override fun onDestroyView() {
        // Disposing of the events and releasing the holder come before super. rootVh is cleared so
        // that later calls see no holder until the next onCreateView builds one.
        externalEvents?.dispose()
        rootVh?.release()
        rootVh = null
        super.onDestroyView()
    }

    /**
     * Reports false when there is no holder or it can't scroll. The elvis return runs only when
     * the safe cast yields null, because the holder's scrollToTop returns Unit.
     */
    override fun scrollToTop(): Boolean {
        (rootVh as? CatalogScrollableViewHolder)?.scrollToTop() ?: return false
        return true
    }

    override fun onToolbarClick(id: Int, currentBlock: UIBlock) {
        // A tap on the toolbar itself scrolls to the top. Any other id, such as android.R.id.home
        // from a back icon, closes the screen.
        if (id == R.id.toolbar) scrollToTop() else finish()
    }

    override fun onItemClick(context: Context, block: UIBlock) {
        // Only music artist blocks open a screen from here; other item clicks are ignored.
        if (block is UIBlockMusicArtist) MusicArtistCatalogFragment.Builder(block.artistId).open(context)
    }

    override fun onShowAll(context: Context, configuration: CatalogConfiguration, sectionId: String, title: String) {
        // Passes this screen's entry-point name along with the section, so the show-all screen is
        // built for the same entry point.
        CatalogShowAllFragment.Builder(configuration, sectionId, title, entryPointName()).open(context)
    }

    companion object {
        const val tagArgKey = "catalog_tag"
        /**
         * The bundle key for the configuration, both in the arguments and in saved state.
         */
        const val KEY_CONFIGURATION = "catalog_configuration"
    }
}
