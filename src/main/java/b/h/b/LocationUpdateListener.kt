/*
 * Receives the single update requested by requestFreshLocation and wakes the thread waiting on the
 * shared lock. The other provider callbacks are ignored.
 */
package b.h.b

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

import java.util.concurrent.atomic.AtomicReference

class LocationUpdateListener(
    private val locationRef: AtomicReference<Location?>,
    private val lock: Object
) : LocationListener {
    override fun onLocationChanged(location: Location?) {
        // The value is stored before notifying, so the waiter reads it after waking; a later
        // update overwrites it.
        locationRef.set(location)
        try {
            synchronized(lock) {
                lock.notifyAll()
            }
        } catch (t: Throwable) {
            // ignore
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String?) {
    }

    override fun onProviderDisabled(provider: String?) {
    }
}
