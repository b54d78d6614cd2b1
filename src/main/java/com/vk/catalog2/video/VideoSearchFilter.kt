/*
 * Holds the six video search settings. The request reads them through getters, the filter sheet
 * changes them through setters, reset puts back the defaults, and formatParameters turns them into
 * the panel's text. The object is parceled as one int array in a fixed order, which
 * createFromParcel reads back in the same order.
 */
package com.vk.catalog2.video

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.vk.catalog2.core.ArrayResources
import com.vk.catalog2.core.StringResources

/**
 * The filters of a video search: order, length (seconds, 0 for any), upload age (seconds, 0 for
 * any), high quality only and safe search.
 */
class VideoSearchFilter : Parcelable {
    /**
     * These defaults are the state that reset restores and isEmpty checks for.
     */
    private var sortType = 0
    private var duration = 0
    private var uploadDate = 0
    /**
     * Index of the chosen row in the video_search_date labels, kept next to its seconds so that
     * the label can be shown again.
     */
    private var uploadDatePosition = 0
    private var highQuality = false
    private var safeSearch = true

    fun sortType() = sortType

    fun duration() = duration

    fun uploadDate() = uploadDate

    fun highQuality() = highQuality

    fun safeSearch() = safeSearch

    fun setSortType(sortType: Int) {
        this.sortType = sortType
    }

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    fun setUploadDate(seconds: Int, position: Int) {
        uploadDate = seconds
        uploadDatePosition = position
    }

    fun setHighQuality(highQuality: Boolean) {
        this.highQuality = highQuality
    }

    fun setSafeSearch(safeSearch: Boolean) {
        this.safeSearch = safeSearch
    }

    fun reset() {
        sortType = 0
        duration = 0
        setUploadDate(0, 0)
        highQuality = false
        safeSearch = true
    }

    /**
     * True in the reset state. uploadDatePosition is not checked, since it follows uploadDate.
     */
    fun isEmpty() = sortType == 0 && duration == 0 && uploadDate == 0 && !highQuality && safeSearch

    /** The picked filters as the panel names them, e.g. "By date, Up to 5 minutes, HD". */
    fun formatParameters(context: Context): String {
        val resources = context.resources
        val parts = ArrayList<CharSequence>()
        // sortType doubles as an index into the sort labels, and 0 adds no label.
        if (sortType != 0) parts += resources.getTextArray(ArrayResources.video_search_sort)[sortType]
        // indexOf gives -1 for a length that isn't in the array. The check against 0 skips both
        // that case and index 0, the "any" row.
        val durationPosition = resources.getIntArray(ArrayResources.video_duration_sec).indexOf(duration)
        if (durationPosition > 0) parts += resources.getTextArray(ArrayResources.video_search_duration)[durationPosition]
        if (uploadDate != 0) parts += resources.getTextArray(ArrayResources.video_search_date)[uploadDatePosition]
        if (highQuality) parts += context.getString(StringResources.video_filter_high_quality)
        if (!safeSearch) parts += context.getString(StringResources.video_filter_unsafe)
        return parts.joinToString(", ")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order sortType, duration, uploadDate, uploadDatePosition, HD flag, safe flag must
        // match createFromParcel, and the booleans travel as 1 or 0.
        dest.writeIntArray(intArrayOf(sortType, duration, uploadDate, uploadDatePosition, if (highQuality) 1 else 0, if (safeSearch) 1 else 0))
    }

    override fun describeContents() = 0

    /**
     * Equality and the hash both leave out uploadDatePosition, so two filters with the same
     * seconds are equal.
     */
    override fun equals(other: Any?) = other is VideoSearchFilter && sortType == other.sortType && duration == other.duration &&
        uploadDate == other.uploadDate && highQuality == other.highQuality && safeSearch == other.safeSearch

    override fun hashCode() = listOf(sortType, duration, uploadDate, highQuality, safeSearch).hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoSearchFilter> {
            override fun createFromParcel(source: Parcel) = VideoSearchFilter().apply {
                // The non-null assertion throws if the parcel holds no array at this point.
                val values = source.createIntArray()!!
                sortType = values[0]
                duration = values[1]
                setUploadDate(values[2], values[3])
                highQuality = values[4] == 1
                safeSearch = values[5] == 1
            }

            override fun newArray(size: Int) = arrayOfNulls<VideoSearchFilter>(size)
        }
    }
}
