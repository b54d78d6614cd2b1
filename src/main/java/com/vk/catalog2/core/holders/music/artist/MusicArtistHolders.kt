/*
 * Builds the artist page header from a UIBlockMusicArtist. ArtistInfoVh shows the photo and name
 * and plays the artist's tracks. MusicArtistToolbarVh holds close, title and share.
 * MusicArtistPhoneHeaderVh nests both in a collapsing app bar. Each holder keeps the last bound
 * artist so its click handlers act on it, and clicks before any bind do nothing. On phones the
 * toolbar title starts transparent, and iconsAlpha raises it as the info view's alpha drops. The
 * phone header also switches the status bar icons between light and dark, and onResume reapplies
 * the last choice.
 */
package com.vk.catalog2.core.holders.music.artist

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.vk.audioipc.core.AudioPlayer
import com.vk.bridges.SharingBridge
import com.vk.catalog2.core.R
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockMusicArtist
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.common.ErrorStateVh
import com.vk.catalog2.core.util.CatalogOnClickListener
import com.vk.core.util.ToastUtils
import com.vk.imageloader.view.VKImageView
import com.vk.music.model.MusicArtistModelImpl

typealias MusicArtistErrorStateVh = ErrorStateVh

/** The artist's photo and name, with a button that plays the artist's tracks. */
class ArtistInfoVh(private val player: AudioPlayer, private val model: MusicArtistModelImpl) : CatalogViewHolder {

    /**
     * Set in createView, so bind must come after createView or these lateinit fields throw.
     */
    private lateinit var photo: VKImageView
    private lateinit var name: TextView
    private var artist: UIBlockMusicArtist? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.music_artist_info, container, false)
        photo = view.findViewById(R.id.artist_photo)
        name = view.findViewById(R.id.artist_name)
        view.findViewById<View>(R.id.artist_play).setOnClickListener { play() }
        return view
    }

    override fun bind(block: UIBlock) {
        // A block of another kind returns before the assignment, so the previously bound artist is
        // kept.
        artist = block as? UIBlockMusicArtist ?: return
        name.text = block.name
        photo.load(block.photoUrl)
    }

    private fun play() {
        val artist = artist ?: return
        // On success the loaded tracks replace the player's list and playback starts. A failure
        // shows its message as a toast, or empty text if the error has none.
        model.loadTracks(artist.artistId).subscribe({ tracks ->
            player.setTrackList(tracks)
            player.play()
        }, { e -> ToastUtils.showToast(e.message.orEmpty()) })
    }
}

/** The artist page's toolbar: close, the artist's name (on tablets, where it is the whole header) and share. */
class MusicArtistToolbarVh(
    private val listener: CatalogOnClickListener,
    private val bridge: SharingBridge,
    private val isTablet: Boolean
) : CatalogViewHolder {

    /**
     * Public so MusicArtistPhoneHeaderVh can fade it; assigned in createView.
     */
    lateinit var title: TextView
    private var artist: UIBlockMusicArtist? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val toolbar = inflater.inflate(R.layout.music_artist_toolbar, container, false) as Toolbar
        title = toolbar.findViewById(R.id.artist_toolbar_title)
        // Close reports the standard home id together with the bound artist. Before a bind it does
        // nothing.
        toolbar.setNavigationOnClickListener { artist?.let { listener.onToolbarClick(android.R.id.home, it) } }
        toolbar.findViewById<View>(R.id.artist_share).setOnClickListener { v ->
            artist?.let { bridge.shareLink(v.context, "https://vk.com/artist/${it.artistId}") }
        }
        return toolbar
    }

    override fun bind(block: UIBlock) {
        artist = block as? UIBlockMusicArtist ?: return
        title.text = block.name
        // On tablets the title is always opaque. On phones it starts transparent, and iconsAlpha
        // reveals it as the header collapses.
        title.alpha = if (isTablet) 1f else 0f
    }
}

/** Sets a view's alpha as the header collapses. */
class AlphaUpdater(private val apply: (Float) -> Unit) {
    /**
     * Clamps before applying: 1.4 applies 1.0 and -0.2 applies 0.0.
     */
    fun update(alpha: Float) = apply(alpha.coerceIn(0f, 1f))
}

/** The phone header of the artist page: the artist info collapsing into the toolbar on scroll. */
class MusicArtistPhoneHeaderVh(private val infoVh: ArtistInfoVh, private val toolbarVh: MusicArtistToolbarVh) : CatalogViewHolder {

    var collapsingToolbarLayout: CollapsingToolbarLayout? = null
    private var infoView: View? = null
    private var isLight = true
    val headerAlpha = AlphaUpdater { infoView?.alpha = it }
    /**
     * Applies 1 minus the clamped value, so update(0.25) sets the toolbar title to 0.75.
     */
    val iconsAlpha = AlphaUpdater { toolbarVh.title.alpha = 1f - it }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val appBar = inflater.inflate(R.layout.music_artist_phone_header, container, false) as AppBarLayout
        val collapsing = appBar.findViewById<CollapsingToolbarLayout>(R.id.artist_collapsing)
        // The info view is added first and the toolbar second, so the toolbar sits above it in the
        // collapsing layout.
        infoView = infoVh.createView(inflater, collapsing, savedInstanceState).also { collapsing.addView(it) }
        collapsing.addView(toolbarVh.createView(inflater, collapsing, savedInstanceState))
        collapsingToolbarLayout = collapsing
        appBar.addOnOffsetChangedListener(OffsetChangedListener(appBar, this, inflater, savedInstanceState))
        return appBar
    }

    override fun bind(block: UIBlock) {
        infoVh.bind(block)
        toolbarVh.bind(block)
    }

    /** Dark status bar icons over the collapsed header, light ones over the artist's photo. */
    fun setStatusBarsColor(view: View, isLight: Boolean) {
        // Stored before the activity lookup, so onResume reapplies it even if no activity was
        // found this time.
        this.isLight = isLight
        val decor = (view.context as? Activity)?.window?.decorView ?: return
        val flags = decor.systemUiVisibility
        // Clearing the light status bar flag gives light icons and setting it gives dark ones. All
        // other visibility flags are kept as they were.
        decor.systemUiVisibility = if (isLight) flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() else flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun onResume() {
        // Reapplies the last stored choice. Before createView there is no layout, and nothing
        // happens.
        collapsingToolbarLayout?.let { setStatusBarsColor(it, isLight) }
    }
}
