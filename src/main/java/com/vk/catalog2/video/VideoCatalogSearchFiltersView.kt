/*
 * Builds the video search filter panel, with spinners for sort, upload date and duration and check
 * rows for high quality and safe search. applyFilter copies a filter into the controls, and
 * collectFilter writes the controls back into one. The two seconds arrays turn spinner positions
 * into filter values and back, so each text array and its seconds array must line up position by
 * position.
 */
package com.vk.catalog2.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.SpinnerAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import com.vk.catalog2.core.ArrayResources
import com.vk.catalog2.core.CatalogIds
import com.vk.catalog2.core.LayoutResources
import com.vk.core.drawable.VkUiDrawableHelper
import com.vk.core.util.Screen

class VideoCatalogSearchFiltersView(context: Context) : ConstraintLayout(context) {
    private val sortSpinner: Spinner
    private val dateSpinner: Spinner
    private val durationSpinner: Spinner
    private val qualityContainer: View
    private val safeContainer: View
    private val highQualityCheckBox: CheckBox
    private val safeCheckBox: CheckBox
    /**
     * Seconds for each duration choice, indexed by duration spinner position.
     */
    private val durationsSec: IntArray = context.resources.getIntArray(ArrayResources.video_duration_sec)
    /**
     * Seconds for each upload date choice, indexed by date spinner position.
     */
    private val uploadDateSecs: IntArray = context.resources.getIntArray(ArrayResources.video_upload_date_sec)

    init {
        val view = LayoutInflater.from(context).inflate(LayoutResources.catalog_video_search_params, this, true)

        sortSpinner = view.findViewById(CatalogIds.spinner_sort_type)
        dateSpinner = view.findViewById(CatalogIds.spinner_date_type)
        durationSpinner = view.findViewById(CatalogIds.spinner_duration_type)
        qualityContainer = view.findViewById(CatalogIds.quality_container)
        safeContainer = view.findViewById(CatalogIds.safe_container)

        highQualityCheckBox = view.findViewById(CatalogIds.filter_high_quality)
        safeCheckBox = view.findViewById(CatalogIds.filter_safe)

        // Safe search starts on until applyFilter sets it from a filter.
        safeCheckBox.isChecked = true

        // A tap anywhere on a row toggles its check box, so the whole row is the touch target.
        qualityContainer.setOnClickListener { highQualityCheckBox.performClick() }
        safeContainer.setOnClickListener { safeCheckBox.performClick() }

        var adapter = createAdapter(context, LayoutResources.catalog_spinner_selected, ArrayResources.video_search_sort)
        adapter.setDropDownViewResource(LayoutResources.catalog_spinner_dropdown)
        sortSpinner.adapter = adapter

        adapter = createAdapter(context, LayoutResources.catalog_spinner_selected, ArrayResources.video_search_duration)
        adapter.setDropDownViewResource(LayoutResources.catalog_spinner_dropdown)
        durationSpinner.adapter = adapter

        adapter = createAdapter(context, LayoutResources.catalog_spinner_selected, ArrayResources.video_search_date)
        adapter.setDropDownViewResource(LayoutResources.catalog_spinner_dropdown)
        dateSpinner.adapter = adapter

        // One background drawable instance is set on all three spinners, and one popup drawable is
        // shared the same way below.
        val backgroundDrawable = VkUiDrawableHelper.createBackground(context)
        sortSpinner.setBackground(backgroundDrawable)
        dateSpinner.setBackground(backgroundDrawable)
        durationSpinner.setBackground(backgroundDrawable)

        val popupDrawable = VkUiDrawableHelper.popupDrawables.create()
        sortSpinner.setPopupBackgroundDrawable(popupDrawable)
        dateSpinner.setPopupBackgroundDrawable(popupDrawable)
        durationSpinner.setPopupBackgroundDrawable(popupDrawable)
    }

    fun applyFilter(filter: VideoSearchFilter) {
        safeCheckBox.isChecked = filter.safeSearch()
        highQualityCheckBox.isChecked = filter.highQuality()

        val adapter: SpinnerAdapter = sortSpinner.adapter
        val count = adapter.count
        // A sort type outside this range leaves the spinner's current selection as it was.
        if (filter.sortType() in 0..count) {
            sortSpinner.setSelection(filter.sortType())
        }

        // This loop and the next select the position whose seconds equal the filter's value; with
        // no match the selection stays, and with repeated values the last match wins. For example,
        // a value equal to the third entry selects position 2.
        var i = 0
        for (sec in uploadDateSecs) {
            if (filter.uploadDate() == sec) {
                dateSpinner.setSelection(i)
            }
            i++
        }

        i = 0
        for (max in durationsSec) {
            if (filter.duration() == max) {
                durationSpinner.setSelection(i)
            }
            i++
        }
    }

    fun collectFilter(filter: VideoSearchFilter) {
        filter.setSafeSearch(safeCheckBox.isChecked)
        filter.setHighQuality(highQualityCheckBox.isChecked)
        filter.setSortType(sortSpinner.selectedItemPosition)
        // The position indexes the seconds array directly, so a seconds array shorter than the
        // spinner's text array would throw here.
        filter.setDuration(durationsSec[durationSpinner.selectedItemPosition])
        // Upload date is given both the seconds value and the raw position.
        filter.setUploadDate(uploadDateSecs[dateSpinner.selectedItemPosition], dateSpinner.selectedItemPosition)
    }

    /**
     * A text view id of 0 makes ArrayAdapter treat the whole row layout as the TextView.
     */
    class SpinnerDropdownAdapter(
        context: Context, layout: Int,
        sequences: Array<CharSequence>
    ) : ArrayAdapter<CharSequence>(context, layout, 0, sequences) {

        private val dropDownPadding = Screen.dp(8)

        /**
         * Each dropdown row that is built sets 8 dp of top and bottom padding on the parent list
         * before delegating to ArrayAdapter.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val padding = dropDownPadding
            parent.setPadding(0, padding, 0, padding)
            return super.getDropDownView(position, convertView, parent)
        }
    }

    companion object {

        fun createAdapter(context: Context, layoutResId: Int, textArrayResId: Int): SpinnerDropdownAdapter {
            val textArray = context.resources.getTextArray(textArrayResId)
            return SpinnerDropdownAdapter(context, layoutResId, textArray)
        }
    }
}
