/*
 * Round-trips Photo objects through SerializerCache: a single value, its removal, a list and
 * clearAll. The Rx io and main-thread schedulers are replaced by trampoline before each test, so
 * every load completes before blockingFirst returns, and they are reset afterwards.
 */
package com.vk.common.cache

import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import com.vk.dto.photo.Photo
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SerializerCacheTest {

    /**
     * The photo has one 640×480 size, so getImageByHeight(100) must return that size's URL.
     */
    private val photo = Photo(5, 1, 2, "Sea", 100, null, Image(listOf(ImageSize("https://cdn.example.com/p.jpg", 640, 480))))

    @Before
    fun runAtOnce() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun reset() {
        // Clears stored entries and Rx hooks so the next test starts with neither.
        SerializerCache.clearAll()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun storedLoadedRemovedAndCleared() {
        SerializerCache.putSingle("photo", photo)
        val loaded = SerializerCache.loadParcelable<Photo>("photo").blockingFirst()
        assertEquals(photo, loaded)
        assertEquals("https://cdn.example.com/p.jpg", loaded.getImageByHeight(100).sourceUrl)
        SerializerCache.remove("photo")
        // After remove, loadOptional emits an empty Optional rather than failing.
        assertFalse(SerializerCache.loadOptional<Photo>("photo").blockingFirst().isPresent())

        SerializerCache.putList("photos", listOf(photo, Photo(6, 1, 2, null, 0, "key", Image.EMPTY_IMAGE)))
        // The list keeps its order, ids 5 then 6, and the second photo with an empty image and
        // null text is stored too.
        assertEquals(listOf(5, 6), SerializerCache.loadList<Photo>("photos").blockingFirst().map { it.id })
        SerializerCache.clearAll()
        // After clearAll, a list that is no longer stored loads as an empty list.
        assertEquals(emptyList<Photo>(), SerializerCache.loadList<Photo>("photos").blockingFirst())
    }
}
