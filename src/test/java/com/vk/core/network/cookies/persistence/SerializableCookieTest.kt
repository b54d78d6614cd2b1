/*
 * Round-trips an okhttp Cookie through the string from SerializableCookie.serialize and back
 * through deserialize. The comparison uses Cookie.equals, which covers name, value, domain, path,
 * expiry and the secure, httpOnly, hostOnly and persistent flags.
 */
package com.vk.core.network.cookies.persistence

import okhttp3.Cookie
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SerializableCookieTest {

    @Test
    fun cookieSurvivesTheHexString() {
        val cookie = Cookie.Builder()
            .name("remixsid")
            .value("abc123")
            .hostOnlyDomain("example.com")
            .path("/api")
            .expiresAt(1_900_000_000_000L)
            .secure()
            .httpOnly()
            .build()

        val text = SerializableCookie().serialize(cookie)

        assertEquals(cookie, SerializableCookie().deserialize(text))
    }

    @Test
    fun sessionCookieStaysSessionAndBadTextGivesNull() {
        // No expiresAt makes this a session cookie, whose persistent() is false and must stay
        // false after the round trip.
        val cookie = Cookie.Builder().name("a").value("b").domain("example.com").build()
        val back = SerializableCookie().deserialize(SerializableCookie().serialize(cookie))!!
        assertEquals(false, back.persistent())
        assertEquals(cookie, back)
        // Malformed input must give null rather than throwing.
        assertNull(SerializableCookie().deserialize("zz"))
    }
}
