package app.shared.metrics

import android.content.Context
import android.media.MediaPlayer
import com.velvinex.metrics.VigoSession
import com.vtosters.lite.R
import org.json.JSONObject

/**
 * Starts the playback metrics and opens a metrics session for each playback.
 */
object PlaybackMetrics {

    /**
     * Volatile because track may run on another thread than start.
     */
    @Volatile
    private var started = false

    /**
     * Called once when the app starts; the metrics stay off while the collector's address is empty. The address
     * and key are the "metrics.url" and "metrics.key" system properties when set.
     */
    @JvmStatic
    fun start(context: Context, collectorUrl: String = System.getProperty("metrics.url") ?: context.getString(R.string.metrics_collector_url)) {
        // An empty address leaves started false, so track returns null for every playback.
        if (collectorUrl.isNotEmpty()) {
            val settings = JSONObject().put("base_url", collectorUrl).toString()
            // started is set only after init returns, so a throwing init keeps the metrics off.
            VigoSession.init(context, settings, key(context), true)
            started = true
        }
    }

    /**
     * A session for one playback, under the app's service key.
     */
    @JvmStatic
    fun newSession(context: Context): VigoSession = VigoSession(key(context))

    /**
     * The system property, when set, overrides the resource key.
     */
    private fun key(context: Context) = System.getProperty("metrics.key") ?: context.getString(R.string.metrics_service_key)

    /**
     * The metrics of one track's playback through [player], or null while the metrics are off.
     */
    @JvmStatic
    fun track(context: Context, trackId: String, url: String, player: MediaPlayer): TrackMetrics? =
        if (started) TrackMetrics(context, trackId, url, player) else null
}
