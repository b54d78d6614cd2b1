/*
 * Shows a one-button alert in the activity in front, titled with the track's title or a stock
 * title, and keeps the dialog so callers can ask whether it is still on screen.
 */
package com.vk.music.restriction

import android.app.AlertDialog
import com.vk.audioipc.core.AppStateProvider
import com.vk.audioipc.player.R
import com.vk.dto.music.MusicTrack

/** Tells a restricted account in the activity in front why its background playback stopped. */
class MusicRestrictionManager(private val appStateProvider: AppStateProvider) {

    private var dialog: AlertDialog? = null

    /**
     * False before the first show and once the kept dialog has been dismissed.
     */
    fun isShowing() = dialog?.isShowing == true

    fun show(track: MusicTrack?) {
        // With no activity in front nothing is shown, and the previous dialog stays kept.
        val activity = appStateProvider.foregroundActivity() ?: return
        dialog = AlertDialog.Builder(activity)
            .setTitle(track?.title ?: activity.getString(R.string.music_restriction_push_title))
            .setMessage(R.string.music_restriction_push_text)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
