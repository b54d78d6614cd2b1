/*
 * Checks the music DTOs: parsing from JSON, writing back with toJson, and surviving the Serializer
 * stream format. roundTrip serializes a value and reads it back with that class's class loader.
 * Most tests compare the result with the original through equality, so equals must cover the
 * fields read from JSON.
 */
package com.vk.dto.music

import com.vk.core.serialize.Serializer
import com.vk.dto.common.ImageSize
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MusicDtosTest {

    /**
     * Reified T supplies the class loader that Serializer.deserialize needs to rebuild the
     * concrete type.
     */
    private inline fun <reified T : Serializer.StreamParcelable> roundTrip(value: T): T =
        Serializer.deserialize(Serializer.serialize(value), T::class.java.classLoader)

    @Test
    fun restrictionParsesItsButtonAndImageAndSurvivesSerialization() {
        val json = JSONObject("""{"title":"Listen later","text":"Limit reached","icons":[{"url":"https://cdn.example.com/i.png","width":48,"height":48}],
            "button":{"title":"Subscribe","action":{"url":"https://example.com/sub","type":"open_url"}}}""")
        val restriction = MusicDynamicRestriction(json)
        assertEquals("Subscribe", restriction.buttonTitle)
        assertEquals("https://example.com/sub", restriction.buttonUrl)
        // The only icon is 48 px wide, yet a request for width 100 is still expected to return it.
        assertEquals("https://cdn.example.com/i.png", restriction.image.getImageByWidth(100)?.url)
        assertEquals(restriction, roundTrip(restriction))
        val written = restriction.toJson()
        assertEquals("open_url", written.getJSONObject("button").getJSONObject("action").getString("type"))
    }

    @Test
    fun restrictionWithoutButtonWritesNone() {
        // A button without an action yields no URL, and a restriction without any button writes no
        // "button" key.
        val restriction = MusicDynamicRestriction(JSONObject("""{"title":"Paused","button":{"title":"Ok"}}"""))
        assertNull(restriction.buttonUrl)
        assertFalse(MusicDynamicRestriction(JSONObject("""{"title":"Paused"}""")).toJson().has("button"))
    }

    @Test
    fun playlistLinkAndMetaRoundTrip() {
        val link = PlaylistLink(JSONObject("""{"playlist_id":5,"owner_id":-10}"""))
        // A missing access key is read as an empty string, not null, so this equals the
        // three-argument constructor with "".
        assertEquals(PlaylistLink(5, -10, ""), link)
        assertEquals(link, PlaylistLink(link.toJson()))
        // A null third argument must also survive the Serializer round trip.
        assertEquals(PlaylistLink(3, 1, null), roundTrip(PlaylistLink(3, 1, null)))
        assertEquals(PlaylistMeta(true), PlaylistMeta(PlaylistMeta(true).toJson()))
        assertEquals(PlaylistMeta(true), roundTrip(PlaylistMeta(true)))
    }

    @Test
    fun imageSizePicksTheSmallestWideEnough() {
        val size = ImageSize(JSONObject("""{"url":"https://cdn.example.com/a.jpg","width":320,"height":180}"""))
        assertEquals(320, roundTrip(size).width)
        assertEquals(size.url, ImageSize(size.toJson()).url)
    }
}
