/*
 * Builds a JSON description of the device position, either as an Observable through
 * observeLocation or synchronously through getLocationJson. Both paths check the location
 * permission first and then whether location is enabled, and return a one-key no_data_reason
 * object when either check fails. The async path reads the last known location under a time limit
 * and passes it to LocationRefresher. LocationRefresher may block on requestFreshLocation for a
 * single network fix, and LocationJsonMapper then calls back into locationToJson. The JSON holds
 * four-decimal coordinate strings, a timestamp in seconds and the accuracy, plus cell and Wi-Fi
 * identifiers when they can be read.
 */
package b.h.b

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation

import app.shared.metrics.MetricPrefs

import com.vk.core.concurrent.VkExecutors
import com.vk.location.LocationUtils
import com.vk.location.isNotTooOld
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.net.URLEncoder
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.absoluteValue

import org.json.JSONObject

object LocationInfo {
    /**
     * Used only to sample timeout reports in getLogEnabled.
     */
    private val RANDOM = Random()
    private val MAX_AGE_MS: Long = TimeUnit.MINUTES.toMillis(5L)
    /**
     * 300000 ms minus 10000 ms, so 290000 ms; only exposed through getFreshAge.
     */
    private val FRESH_AGE_MS: Long = MAX_AGE_MS - TimeUnit.SECONDS.toMillis(10L)

    /**
     * The timeout is in milliseconds and is one budget shared by the cached read and any fresh
     * request.
     */
    fun observeLocation(context: Context, timeout: Long = 200): Observable<JSONObject> {
        if (!LocationUtils.hasLocationPermission(context)) {
            return Observable.just(noDataJson("3"))
        }
        if (!LocationUtils.isLocationEnabled(context)) {
            return Observable.just(noDataJson("1"))
        }
        // This is taken when the method is called, not on subscription; LocationRefresher
        // subtracts it to find the time left.
        val started = SystemClock.elapsedRealtime()
        // If no cached location is emitted within the timeout, the stream switches to the
        // EmptyLocationSupplier callable instead of failing.
        return LocationUtils.getLastKnownLocation(context)
            .timeout(
                timeout,
                TimeUnit.MILLISECONDS,
                Observable.fromCallable<Location?>(EmptyLocationSupplier)
            )
            .map(LocationRefresher(started, context, timeout))
            .map(LocationJsonMapper(context))
            .onErrorReturn(NullLocationMapper)
            .subscribeOn(
                VkExecutors.backgroundScheduler()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
    }

    internal fun locationToJson(context: Context, location: Location): JSONObject {
        return location.toJson(context)
    }

    // Reasons: "3" - no location permission, "1" - location access is off, "2" - no known location
    internal fun noDataJson(reason: String): JSONObject {
        val json = JSONObject()
        json.put("no_data_reason", reason)
        return json
    }

    private fun formatCoordinate(value: Double): String {
        val integerPart = value.toInt()
        // Truncating toward zero makes -37.25 give integerPart -37 and fraction 2500, so the
        // result is "-37.2500"; 55.75 gives "55.7500".
        val fraction = (value * 10000).toInt().rem(10000).absoluteValue
        // Four fractional digits; the sign is kept for values between -1 and 0
        val sign = if (value < 0 && integerPart == 0) "-" else ""
        return StringBuilder().append(sign).append(integerPart).append('.')
            .append(fraction.toString().padStart(4, '0')).toString()
    }

    private fun Location.toJson(context: Context): JSONObject {
        val json = JSONObject()
        json.put("lat", formatCoordinate(latitude))
        json.put("lon", formatCoordinate(longitude))
        // Location.time is in milliseconds; the key holds whole seconds as a string.
        json.put("ts", (time / 1000).toString())
        json.put("accuracy", accuracy)
        addCellInfo(context, json)
        addWifiInfo(context, json)
        return json
    }

    @SuppressLint("MissingPermission")
    private fun addCellInfo(context: Context, json: JSONObject) {
        // Any exception, such as a missing permission, is swallowed, and the JSON is simply left
        // without cell keys.
        runCatching {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val cellLocation = telephonyManager.cellLocation
            when (cellLocation) {
                is GsmCellLocation -> {
                    val cid = cellLocation.cid
                    // Only a non-negative id is written, and cell_type is written only together
                    // with it; other cell location types add nothing.
                    if (cid >= 0) {
                        json.put("cell_id", cid)
                        json.put("cell_type", "gsm")
                    }
                }

                is CdmaCellLocation -> {
                    val cid = cellLocation.baseStationId
                    if (cid >= 0) {
                        json.put("cell_id", cid)
                        json.put("cell_type", "cdma")
                    }
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun addWifiInfo(context: Context, json: JSONObject) {
        runCatching {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            // A failure while encoding the BSSID is swallowed after wifi_ssid has already been
            // put, so the two keys can appear separately.
            json.put("wifi_ssid", URLEncoder.encode(wifiInfo.ssid, "UTF-8"))
            json.put("wifi_bssid", URLEncoder.encode(wifiInfo.bssid, "UTF-8"))
        }
    }

    // Blocks until a network fix arrives or the timeout elapses
    @SuppressLint("MissingPermission")
    fun requestFreshLocation(context: Context, timeout: Long): Location? {
        return try {
            val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            val locationRef = AtomicReference<Location?>()
            val lock = Object()
            // The lock is held before the request is registered, so the listener's notifyAll
            // cannot run until wait releases the monitor, and a fast fix is not missed.
            synchronized(lock) {
                locationManager!!.requestSingleUpdate(
                    LocationManager.NETWORK_PROVIDER,
                    LocationUpdateListener(
                        locationRef,
                        lock
                    ),
                    VkExecutors.getLooperThread().getLooper()
                )
                // This returns on notify, on timeout, or on a spurious wakeup; locationRef stays
                // null when no fix arrived. A timeout of 0 would wait without limit.
                lock.wait(timeout)
            }
            val currentLocation = locationRef.get()
            currentLocation
        } catch (e: Throwable) {
            // A missing LocationManager, an unavailable network provider or an interrupt all end
            // up here as null.
            null
        }
    }

    private fun Location.isValidLocation(): Boolean {
        // A fix exactly at latitude 0 or longitude 0, or one with a zero time, counts as invalid
        // in the same way as the empty placeholder.
        return isNotTooOld(MAX_AGE_MS) &&
                ((this != LocationUtils.getEmptyLocation()) &&
                        (latitude != 0.0 &&
                                (longitude != 0.0 && time != 0L)
                                ))
    }

    private fun getLogEnabled(): Boolean {
        // This succeeds with probability 1/frequency; a frequency of 1 always logs, and 10 logs
        // about one call in ten.
        return RANDOM.nextInt(getLogFrequency()) == 0
    }

    private fun getLogFrequency(): Int {
        return MetricPrefs.getInt(
            "config_fabric_non_fatal_log_frequency",
            1
        ).coerceAtLeast(1)
    }

    fun getFreshAge(): Long {
        return FRESH_AGE_MS
    }

    fun checkLocation(location: Location): Boolean {
        return location.isValidLocation()
    }

    private fun reportRequestTimeout() {
        if (!getLogEnabled()) {
            return
        }
        val trackerAny = VkTracker
        val eventData = Event.builder()
        eventData.name("ERROR.LOCATION.REQUEST_TIMEOUT")
        val builtEvent = eventData.build()
        trackerAny.track(builtEvent)
    }

    fun getLocationJson(context: Context): JSONObject {
        // Permission is checked before the enabled state, so reason "3" wins when both checks
        // would fail.
        if (!LocationUtils.hasLocationPermission(context)) {
            return noDataJson("3")
        }
        if (!LocationUtils.isLocationEnabled(context)) {
            return noDataJson("1")
        }
        // Unlike observeLocation, this path does no age check and makes no fresh request.
        val location = LocationUtils.getLastKnownLocationSync(context)
        val json = if (location == LocationUtils.getEmptyLocation()) {
            noDataJson("2")
        } else {
            location.toJson(context)
        }
        return json
    }

    fun reportTimeout() {
        reportRequestTimeout()
    }
}
