package com.vk.core.extensions

import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NotificationExtTest {

    private fun message() = NotificationCompat.MessagingStyle.Message("hi", 0L, Person.Builder().setName("Ann").build())

    @Test
    fun imageFileIsSharedThroughTheProvider() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1)) }
        val message = message()

        NotificationExt.attachImage(message, file)

        assertEquals("image/*", message.dataMimeType)
        assertEquals("content://com.vtosters.lite.provider/cache/photo.jpg", message.dataUri.toString())
    }

    @Test
    fun missingFileLeavesTheMessageAsItIs() {
        val message = message()
        NotificationExt.attachImage(message, File("/no/such/photo.jpg"))
        assertNull(message.dataUri)
    }
}
