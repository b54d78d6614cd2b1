/*
 * Checks model persistence: the Serializer byte round trip for PlaylistLink and ImageSize, Parcel
 * writes of two models read back in order, and PlaylistMeta.toJson writing its "view" key as JSON
 * null when built with false.
 */
package com.vk.core.serialize

import android.os.Parcel
import com.vk.dto.common.ImageSize
import com.vk.dto.music.PlaylistLink
import com.vk.dto.music.PlaylistMeta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SerializerTest {

    @Test
    fun modelsSurviveTheByteStream() {
        val link = PlaylistLink(12, -34, null)
        // PlaylistLink is compared with equals; deserialize is given the test's class loader.
        assertEquals(link, Serializer.deserialize(Serializer.serialize(link), javaClass.classLoader!!))

        val size = ImageSize("https://example.com/a.jpg", 640, 480, 'x')
        val back = Serializer.deserialize<ImageSize>(Serializer.serialize(size), javaClass.classLoader!!)!!
        // ImageSize is compared field by field rather than as a whole object.
        assertEquals(size.sourceUrl, back.sourceUrl)
        assertEquals(640, back.width)
        assertEquals('x', back.type)
    }

    @Test
    fun modelsSurviveAParcelAsTheSameWrite() {
        val parcel = Parcel.obtain()
        PlaylistLink(1, 2, "key").writeToParcel(parcel, 0)
        PlaylistMeta(true).writeToParcel(parcel, 0)
        // The parcel must be rewound to position 0 before reading, and the objects are read in the
        // order they were written.
        parcel.setDataPosition(0)

        assertEquals(PlaylistLink(1, 2, "key"), PlaylistLink.CREATOR.createFromParcel(parcel))
        assertEquals(PlaylistMeta(true), PlaylistMeta.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }

    @Test
    fun jsonKeepsNullValuesAsKeys() {
        val json = PlaylistMeta(false).toJson()
        assertTrue(json.has("view"))
        // has together with isNull requires the key to be present with a JSON null value rather
        // than left out.
        assertTrue(json.isNull("view"))
        assertEquals("compact", PlaylistMeta(true).toJson().getString("view"))
    }
}
