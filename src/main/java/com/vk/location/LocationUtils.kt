/*
 * Answers location questions through the system LocationManager, and returns one shared
 * placeholder Location instead of null whenever no fix can be read.
 */
package com.vk.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import io.reactivex.Observable

/**
 * The device location: the permission, whether location is on, and the last known fix, which is
 * [getEmptyLocation] when none is known.
 */
object LocationUtils {
    private val emptyLocation = Location("")

    /**
     * Either the fine or the coarse location permission is enough.
     */
    fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun isLocationEnabled(context: Context): Boolean {
        // Without a LocationManager, location counts as off; otherwise either GPS or network being
        // on is enough.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * fromCallable defers the lookup until subscription and runs it on the subscriber's scheduler.
     */
    fun getLastKnownLocation(context: Context): Observable<Location> =
        Observable.fromCallable { getLastKnownLocationSync(context) }

    /**
     * The newest of the enabled providers' last fixes.
     */
    @SuppressLint("MissingPermission")
    fun getLastKnownLocationSync(context: Context): Location {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return emptyLocation
        return try {
            // Only enabled providers are asked, providers without a fix drop out, and the newest
            // fix by time wins; for example, GPS at 1000 against network at 2000 gives the network
            // fix.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time } ?: emptyLocation
        } catch (e: SecurityException) {
            // A missing permission makes the lookup throw, which also yields the placeholder.
            emptyLocation
        }
    }

    /**
     * This is the same instance that getLastKnownLocationSync returns, so callers can test for "no
     * fix" by identity.
     */
    fun getEmptyLocation(): Location = emptyLocation
}
