/*
 * Decodes each request the metrics collector received into typed byte sections, and lists the
 * playback events inside one section, so the metrics tests can assert on them. The event payload
 * travels as Base64 in the data query parameter.
 */
package com.velvinex.metrics

import android.util.Base64
import java.net.URI
import java.nio.ByteBuffer

/** The sections of each request's event, by section type. */
internal fun sectionsOf(request: URI): List<Pair<Int, ByteBuffer>> {
    // first throws if the query has no data parameter. rawQuery keeps percent escapes, which the
    // URL-safe unpadded alphabet never produces.
    val data = request.rawQuery.split('&').first { it.startsWith("data=") }.removePrefix("data=")
    val bytes = ByteBuffer.wrap(Base64.decode(data, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
    val sections = mutableListOf<Pair<Int, ByteBuffer>>()
    // Each section is a 2-byte type and a 4-byte length, read big-endian as ByteBuffer does by
    // default, followed by that many bytes. The slice shares those bytes but has its own position,
    // and its limit ends at the section. The outer position then skips past the section.
    while (bytes.hasRemaining()) {
        val type = bytes.short.toInt()
        val length = bytes.int
        val content = bytes.slice()
        content.limit(length)
        bytes.position(bytes.position() + length)
        sections.add(type to content)
    }
    return sections
}

/** The types of the playback events that a section 4 holds. */
internal fun playbackEventTypes(section: ByteBuffer): List<Int> {
    val types = mutableListOf<Int>()
    while (section.hasRemaining()) {
        val type = section.get().toInt()
        types.add(type)
        // Every event is its type byte plus 38 fixed bytes. Types 3 and 2 carry 8 and 4 more
        // bytes, and type 10 carries a 2-byte length followed by that many bytes.
        section.position(section.position() + 38)
        when (type) {
            3 -> section.position(section.position() + 8)
            2 -> section.position(section.position() + 4)
            // The position is read before the short, so a length of 5 read at position p moves the
            // buffer to p + 2 + 5, past both the length field and its bytes.
            10 -> section.position(section.position() + 2 + section.short)
        }
    }
    return types
}
