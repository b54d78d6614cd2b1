package com.vk.catalog2.core

import android.content.DialogInterface
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import com.vk.core.dialogs.bottomsheet.ModalBottomSheetDialog
import com.vk.core.view.search.ModernSearchView
import com.vk.friends.catalog.FriendsCatalogFragment
import com.vk.music.fragment.MusicDiscoverSearchCatalogFragment
import com.vtosters.lite.fragments.video.VideoCatalogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CatalogMediaTest : CatalogTestBase() {

    private fun search(query: String) {
        views(views(root()).filterIsInstance<ModernSearchView>().single()).filterIsInstance<EditText>().single().apply {
            setText(query)
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        idle()
    }

    @Test
    fun videoSearchFiltersGoToTheServer() {
        open(VideoCatalogFragment::class.java)
        search("s")
        assertEquals(listOf("Sunset over the ridge", "Snow trail"), texts(CatalogIds.title))
        click(views(root()).single { it.id == CatalogIds.search_params_button })
        val sheet = ShadowDialog.getLatestDialog() as ModalBottomSheetDialog
        views(sheet.window!!.decorView).single { it.id == CatalogIds.spinner_duration_type }.let { (it as Spinner).setSelection(1) }
        click(sheet.positiveButton)
        assertEquals(listOf("Snow trail"), texts(CatalogIds.title))
        assertEquals(listOf("Up to 1 minute"), texts(CatalogIds.search_parameters_text))
    }

    @Test
    fun musicSearchScreenFindsArtists() {
        open(MusicDiscoverSearchCatalogFragment::class.java)
        search("ivo")
        assertEquals(listOf("Ivo Grant"), texts(CatalogIds.title))
    }

    @Test
    fun friendsSearchFindsPeopleUntilBack() {
        open(FriendsCatalogFragment::class.java)
        val catalog = texts(CatalogIds.title)
        search("vera")
        assertEquals(listOf("Vera Lind"), texts(CatalogIds.title))
        click(views(views(root()).filterIsInstance<ModernSearchView>().single()).filterIsInstance<ImageButton>().first())
        assertEquals(catalog, texts(CatalogIds.title))
    }

    @Test
    fun friendsCatalogComesFromTheDeviceWhenTheServerIsDown() {
        open(FriendsCatalogFragment::class.java)
        val catalog = texts(CatalogIds.title)
        assertTrue(catalog.isNotEmpty())
        controller.pause().stop().destroy()
        server.close()
        open(FriendsCatalogFragment::class.java)
        assertEquals(catalog, texts(CatalogIds.title))
    }
}
