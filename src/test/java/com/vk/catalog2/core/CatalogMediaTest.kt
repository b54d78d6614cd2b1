/*
 * Runs catalog screens from CatalogTestBase against its test server. Each test opens a fragment,
 * types into the EditText of the ModernSearchView and compares the titles the catalog renders. The
 * tests cover video search filters, artist search, an artist page that plays through an
 * AudioService bound in the test and shares a link, friends search and its back button, and the
 * friends catalog shown after the server is closed.
 */
package com.vk.catalog2.core

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import com.vk.audioipc.communication.AudioService
import com.vk.audioipc.communication.MusicPlayerConfiguration
import com.vk.audioipc.communication.y.AudioServiceHelper
import com.vk.core.dialogs.bottomsheet.ModalBottomSheetDialog
import com.vk.core.view.search.ModernSearchView
import com.vk.friends.catalog.FriendsCatalogFragment
import com.vk.music.common.Music
import com.vk.music.fragment.MusicDiscoverSearchCatalogFragment
import com.vk.music.player.MediaAudioPlayer
import com.vtosters.lite.fragments.video.VideoCatalogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class CatalogMediaTest : CatalogTestBase() {

    private fun search(query: String) {
        // Finds the single ModernSearchView in the tree and then its single EditText, and submits
        // with IME_ACTION_SEARCH as the keyboard would. The idle call lets the results render.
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
        // Selects position 1 of the duration spinner in the bottom sheet. The positive button
        // applies it, only one video is left, and the filter shows as a parameter label.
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
    fun tappedArtistOpensItsPageThatPlaysAndShares() {
        val app = RuntimeEnvironment.getApplication()
        // The player configuration is set before the service is created, so the service plays
        // through a MediaAudioPlayer on the application context.
        AudioServiceHelper.configuration = MusicPlayerConfiguration(MediaAudioPlayer(app))
        val service = Robolectric.buildService(AudioService::class.java).create()
        // bindService calls for AudioService receive this service's binder directly.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioService::class.java), service.get().onBind(Intent()))
        // ShadowMediaPlayer needs media info for each data source it prepares. 600_000 is the
        // duration in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.example.com/t2.mp3"), ShadowMediaPlayer.MediaInfo(600_000, 0))
        val activity = open(MusicDiscoverSearchCatalogFragment::class.java)
        search("lant")
        // Several title views exist, and only the shown one is picked. Its grandparent is the row
        // that takes the click.
        click(views(root()).single { it.id == CatalogIds.title && it.isShown }.parent.parent as View)
        assertEquals(listOf("The Lanterns"), texts(R.id.artist_name))
        click(views(root()).single { it.id == R.id.artist_play })
        // Play loads the artist's tracks into the player in this order.
        assertEquals(listOf("Harbour Lights", "Paper Boats"), Music.Components.getPlayer().getTrackList().map { it.title })
        click(views(root()).single { it.id == R.id.artist_share })
        assertEquals("https://vk.com/artist/a2", shadowOf(activity).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
        service.destroy()
    }

    @Test
    fun friendsSearchFindsPeopleUntilBack() {
        open(FriendsCatalogFragment::class.java)
        // Titles are captured before the search. Pressing the first ImageButton in the search view
        // must bring them back exactly.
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
        // The activity is torn down and the server closed. Reopening must show the same titles, so
        // the catalog from the first load is kept on the device.
        controller.pause().stop().destroy()
        server.close()
        open(FriendsCatalogFragment::class.java)
        assertEquals(catalog, texts(CatalogIds.title))
    }
}
