/*
 * Checks how CameraUtils registers capture files. A new video file gets an id that is registered,
 * marked as video and maps back to its .mp4 file. Copying that file to the gallery makes a
 * separate file with the same bytes. Photo ids differ from one another. Id -1 is neither
 * registered nor video. Copying a missing file returns null.
 */
package b.h.g.m

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraUtilsTest {

    @Test
    fun captureFileIsRegisteredThenCopiedToTheGallery() {
        // true asks for a video file. The returned pair holds the id first and the file second.
        val registered = CameraUtils.registerNewFile(true)
        val id = registered.first
        val file = registered.second
        assertTrue(CameraUtils.isRegistered(id))
        assertTrue(CameraUtils.isVideo(id))
        assertEquals(file, CameraUtils.getFile(id))
        assertTrue(file.name.endsWith(".mp4"))

        file.writeBytes(byteArrayOf(1, 2, 3))
        val copy = CameraUtils.copyToGallery(file)!!
        assertNotEquals(file, copy)
        assertArrayEquals(byteArrayOf(1, 2, 3), copy.readBytes())
    }

    @Test
    fun photoIdsAreDistinctAndUnknownIdsAreNotVideos() {
        val first = CameraUtils.registerNewFile(false)
        val second = CameraUtils.registerNewFile(false)
        assertNotEquals(first.first, second.first)
        assertFalse(CameraUtils.isVideo(first.first))
        assertFalse(CameraUtils.isRegistered(-1))
        assertFalse(CameraUtils.isVideo(-1))
    }

    @Test
    fun failedCopyLeavesNoGalleryFile() {
        assertEquals(null, CameraUtils.copyToGallery(File("/no/such/video.mp4")))
    }
}
