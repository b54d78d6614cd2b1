/*
 * Wraps a catalog content holder with a panel that shows the active video search parameters.
 * createView stacks the content view and the panel, and it fills the lateinit context and
 * searchParams, so it must run before the other methods. showParams and hideParams toggle the
 * panel, report filter.isEmpty() to the result listener, and move bottomView's bottom margin to
 * match the panel. showFilters opens a modal bottom sheet that edits the same filter instance, and
 * its positive button writes the edits back and refreshes the panel. The filter is shared and
 * mutated in place by reset and collectFilter.
 */
package com.vk.catalog2.core.holders.video

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.LayoutResources
import com.vk.catalog2.core.StringResources
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.search.holders.SearchParamsViewHolder
import com.vk.catalog2.core.ui.view.CatalogSearchParametersView
import com.vk.catalog2.video.VideoCatalogSearchFiltersView
import com.vk.catalog2.video.VideoSearchFilter
import com.vk.core.dialogs.bottomsheet.ContentSnapStrategyImpl
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.dialogs.bottomsheet.ModalDialogInterface
import com.vk.core.serialize.Serializer
import com.vk.core.util.toActivity
import com.vk.extensions.findView
import com.vk.extensions.setVisible
import com.vk.extensions.updateMargins

class VideoSearchParamsVh(
    private val contentHolder: CatalogViewHolder,
    private val bottomView: () -> View,
    private val onClose: () -> Unit,
    private val filter: VideoSearchFilter
) : SearchParamsViewHolder {

    /**
     * Stream-serializable holder for a nullable filter. Equality and hashing depend only on that
     * filter.
     */
    private class VideoParamsState(private val filter: VideoSearchFilter?) : Serializer.StreamParcelableAdapter() {

        /**
         * Reads back the single parcelable written by writeToParcel, using VideoSearchFilter's
         * class loader.
         */
        constructor(serializer: Serializer) : this(serializer.readParcelable<VideoSearchFilter>(VideoSearchFilter::class.java.classLoader))

        companion object {
            // @JvmField exposes CREATOR as a plain static field instead of a companion getter.
            @JvmField
            val CREATOR = object : Serializer.Creator<VideoParamsState>() {
                override fun createFromSerializer(s: Serializer): VideoParamsState {
                    return VideoParamsState(s)
                }

                override fun newArray(size: Int): Array<VideoParamsState?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun writeToParcel(s: Serializer) {
            s.writeParcelable(filter)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is VideoParamsState) {
                if (filter != other.filter) return false
                return true
            }
            return false
        }

        override fun hashCode(): Int {
            // A null filter hashes to 0, which stays consistent with equals treating two null
            // filters as equal.
            return filter?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "VideoParamsState(filter=$filter)"
        }
    }

    /**
     * Receives filter.isEmpty() each time the panel is shown or hidden. It stays null until
     * setResultListener is called.
     */
    private var onResultListener: ((Boolean) -> Unit)? = null
    /**
     * Set only while a sheet opened by showFilters is still held. It is cleared on dismiss or on
     * the positive button.
     */
    private var bottomSheet: ModalBottomSheet? = null

    private lateinit var context: Context
    private lateinit var searchParams: CatalogSearchParametersView

    /**
     * The filter is reset before the listener is called, so hiding the panel always reports the
     * state after the reset.
     */
    private fun hideParams() {
        filter.reset()
        searchParams.setVisible(false)
        onResultListener?.invoke(filter.isEmpty())
        // The panel is hidden, so the bottom view no longer needs room for it.
        bottomView().updateMargins(bottom = 0)
    }

    /**
     * A non-empty filter shows the panel. An empty filter goes through hideParams, which also
     * calls reset on the empty filter.
     */
    private fun updateParams() {
        if (!filter.isEmpty()) {
            showParams()
        } else {
            hideParams()
        }
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val result = inflater.inflate(LayoutResources.catalog_root_vh_layout_no_behaviour, parent, false) as ViewGroup
        context = result.context

        // The content view is added first and the panel second, so the panel is drawn above the
        // content.
        result.addView(contentHolder.createView(inflater, result, savedInstanceState))
        val searchParamsView = inflater.inflate(LayoutResources.catalog2_video_search_filter, parent, false) as ViewGroup
        searchParams = searchParamsView.findView(CatalogIds.search_parameters_view)
        // Closing the panel clears the filter before onClose is notified.
        searchParams.setOnCloseClickListener(View.OnClickListener {
            hideParams()
            onClose()
        })

        // If the filter already has values when the view is created, the panel is shown
        // immediately.
        if (!filter.isEmpty()) {
            showParams()
        }

        result.addView(searchParamsView)
        return result
    }

    /**
     * Recycling closes any filter sheet still open.
     */
    override fun recycle() {
        dismiss()
    }

    override fun bind(item: UIBlock) {
    }

    override fun setResultListener(listener: (Boolean) -> Unit) {
        onResultListener = listener
    }

    fun getResultListener(): ((Boolean) -> Unit)? {
        return onResultListener
    }

    /**
     * Passing false does more than hide the panel: hideParams also resets the filter.
     */
    override fun setParamsVisible(visible: Boolean) {
        if (visible) {
            updateParams()
        } else {
            hideParams()
        }
    }

    /**
     * dismissAllowingStateLoss lets the sheet close even after the host state has been saved.
     */
    fun dismiss() {
        bottomSheet?.dismissAllowingStateLoss()
        bottomSheet = null
    }

    fun showParams() {
        // Without a resolvable activity, nothing changes: the panel, the listener and the margins
        // stay as they were.
        val activity = context.toActivity() ?: return
        val parameters = filter.formatParameters(activity)
        searchParams.setParameters(parameters)
        searchParams.setVisible(true)

        onResultListener?.invoke(filter.isEmpty())

        val bottom = bottomView()
        // The bottom margin equals the panel height, so the bottom view sits clear of the panel.
        bottom.updateMargins(bottom = searchParams.getPanelHeight())
    }

    override fun showFilters() {
        val activity = context.toActivity() ?: return
        // The sheet view starts from the current filter. Edits reach the filter only when the
        // positive button is pressed.
        val view = VideoCatalogSearchFiltersView(activity)
        view.applyFilter(filter)
        val builder = ModalBottomSheet.Builder(activity)
        builder.setCustomView(view)
        builder.setTitle(StringResources.video_catalog_filters)
        builder.setPositiveButton(StringResources.video_catalog_filters_show_results, object : ModalDialogInterface.OnButtonClickListener {
            override fun onClick(which: Int) {
                // The filter is updated before updateParams, so the panel and the listener see the
                // new values. The sheet is dismissed only after that.
                view.collectFilter(filter)
                updateParams()
                onClose()
                bottomSheet?.dismiss()
                bottomSheet = null
            }
        })
        builder.setContentSnapStrategy(ContentSnapStrategyImpl())
        bottomSheet = builder.show()
    }

    override fun hasActiveFilters(): Boolean {
        return !filter.isEmpty()
    }
}
