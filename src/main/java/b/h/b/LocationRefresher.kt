/*
 * Passes a cached location through unchanged when checkLocation accepts it. Otherwise it blocks
 * for a fresh network fix and uses whatever is left of the shared time budget.
 */
package b.h.b

import android.content.Context
import android.location.Location
import android.os.SystemClock

import io.reactivex.functions.Function

internal class LocationRefresher(
    private val started: Long,
    private val context: Context,
    private val timeout: Long
) : Function<Location, Location?> {
    override fun apply(t: Location): Location? {
        val now = SystemClock.elapsedRealtime()
        val location = if (LocationInfo.checkLocation(t).not()) {
            val passed = now.minus(started)
            // With a 200 ms timeout and 150 ms already passed, the wait is 50 ms; after 250 ms it
            // is coerced to 1, because 0 would wait forever.
            val newTimeout = (timeout.minus(passed)).coerceAtLeast(1L)
            LocationInfo.requestFreshLocation(context, timeout = newTimeout)
        } else {
            t
        }
        return location
    }
}
