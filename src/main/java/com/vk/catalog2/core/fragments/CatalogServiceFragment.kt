package com.vk.catalog2.core.fragments

import android.content.Context
import android.os.Bundle
import b.h.e.VkCatalogFactory
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.core.ui.tracking.UiTrackingScreen
import com.vk.navigation.NavigatorKeys

/**
 * A catalog screen opened from another one ([catalogTag] names the entry point of that one), with
 * the configuration it was given in its arguments and a root holder made for one block.
 */
abstract class CatalogServiceFragment : BaseCatalogFragment() {

    private val tracking = UiTrackingScreen()

    abstract val catalogTag: String

    abstract fun createBlockFromArgs(args: Bundle): UIBlock

    abstract fun createViewHolder(context: Context, block: UIBlock, configuration: CatalogConfiguration, params: CatalogEntryPointParams): CatalogViewHolder

    /** Tells [tracker] what the screen shows, each time it comes to the front. */
    open fun trackScreen(tracker: UiTrackingScreen) {}

    /** True when the screen used a back press itself. */
    open fun canHandleBack(): Boolean = false

    fun entryPoint(): CatalogConfiguration = configuration()

    /**
     * The entry point is named by catalogTag, not derived from the class.
     */
    override fun entryPointName() = catalogTag

    /**
     * Reached only when the arguments hold no saved configuration. Call putConfiguration on the
     * arguments before opening.
     */
    override fun createConfiguration(): CatalogConfiguration =
        throw IllegalStateException("${javaClass.simpleName} opens only with a configuration in its arguments")

    override fun title(): String = arguments?.getString(NavigatorKeys.TITLE).orEmpty()

    override fun createRootViewHolder(params: CatalogEntryPointParams): CatalogViewHolder =
        createViewHolder(requireContext(), createBlockFromArgs(requireArguments()), configuration(), params)

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen reports it again.
        trackScreen(tracking)
    }

    companion object {
        /**
         * Stored under the key that configuration() reads, so createConfiguration is never
         * reached.
         */
        fun putConfiguration(args: Bundle, configuration: CatalogConfiguration) {
            args.putBundle(KEY_CONFIGURATION, VkCatalogFactory().save(configuration))
        }
    }
}
