/*
 * Formats a byte count as a short readable size followed by a localized unit label. format clears
 * the builder obtained through threadLocal, fills it with appendFormatted and returns its contents
 * as a new String. appendFormatted can also append straight into a caller's builder. The unit
 * labels are read from app resources on first use.
 */
package com.vk.core.formatters

import b.h.g.r.MathExt
import com.vk.core.util.AppContextHolder
import com.vk.core.util.getValue
import com.vk.core.util.threadLocal
import kotlin.LazyThreadSafetyMode

object FileSizeFormatter {

    private val appResources = AppContextHolder.context.resources
    private val labelGbDelegate = kotlin.lazy(LazyThreadSafetyMode.NONE, { appResources.getString(R.string.general_label_gb) })
    private val labelMbDelegate = kotlin.lazy(LazyThreadSafetyMode.NONE, { appResources.getString(R.string.general_label_mb) })
    private val labelKbDelegate = kotlin.lazy(LazyThreadSafetyMode.NONE, { appResources.getString(R.string.general_label_kb) })
    private val labelBDelegate = kotlin.lazy(LazyThreadSafetyMode.NONE, { appResources.getString(R.string.general_label_b) })
    private val labelGb by labelGbDelegate
    private val labelMb by labelMbDelegate
    private val labelKb by labelKbDelegate
    private val labelB by labelBDelegate
    private val spaceChar = ' '
    private val sbDelegate = threadLocal({ StringBuilder(32) })
    private val sb by sbDelegate

    fun format(size: Long): String {
        // The builder is reused across calls, so without this reset earlier results would prefix
        // the new one.
        sb.setLength(0)
        appendFormatted(size, sb)
        return sb.toString()
    }

    fun appendFormatted(size: Long, builder: StringBuilder) {
        // Divisors are the byte counts of 1 GB, 1 MB and 1 KB
        val sizeGb = size / 1073741824
        val sizeMb = size / 1048576
        val sizeKb = size / 1024
        // Branches run from the largest unit down. Sizes of a gigabyte or more, and sizes from 1
        // up to under 10 megabytes, get two rounded decimals. Sizes of 10 MB and above, and
        // kilobyte sizes, use whole truncated counts. For example, 15728640 gives sizeMb 15, which
        // is printed as 15 followed by the MB label.
        when {
            sizeGb >= 1 -> builder.append(MathExt.roundToDecimals(size.toFloat() / 1073741824, 2))
                    .append(spaceChar).append(labelGb)
            sizeMb >= 10 -> builder.append(sizeMb).append(spaceChar).append(labelMb)
            sizeMb >= 1 -> builder.append(MathExt.roundToDecimals(size.toFloat() / 1048576, 2))
                    .append(spaceChar).append(labelMb)
            sizeKb > 1 -> builder.append(sizeKb).append(spaceChar).append(labelKb)
            else -> builder.append(size).append(spaceChar).append(labelB)
        }
    }
}
