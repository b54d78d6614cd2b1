/*
 * Pins the text FileSizeFormatter.format gives. Units step by 1024, for example 1610612736 is 1.5
 * × 1024³ and reads "1.5 GB", and 20971520 is exactly 20 × 1024² and reads "20 MB" with no
 * fraction. 5000 / 1024 is about 4.88 yet the test expects "4 KB", so kilobytes appear without a
 * fraction.
 */
package com.vk.core.formatters

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileSizeFormatterTest {

    @Test
    fun sizesReadAsText() {
        assertEquals("1.5 GB", FileSizeFormatter.format(1610612736))
        assertEquals("5.5 MB", FileSizeFormatter.format(5767168))
        assertEquals("20 MB", FileSizeFormatter.format(20971520))
        assertEquals("4 KB", FileSizeFormatter.format(5000))
        assertEquals("512 B", FileSizeFormatter.format(512))
    }

    @Test
    fun fractionsRoundToTwoPlaces() {
        // 1073741824 × 4 / 3 is 1431655765, about 1.333 GB, so "1.33 GB"; 1058013 / 1048576 is
        // about 1.009, which rounds to "1.01 MB".
        assertEquals("1.33 GB", FileSizeFormatter.format(1073741824L * 4 / 3))
        assertEquals("1.01 MB", FileSizeFormatter.format(1058013))
    }
}
