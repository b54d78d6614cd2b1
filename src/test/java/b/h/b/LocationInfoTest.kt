/*
 * Checks the location JSON from LocationInfo. A recent last-known network fix is reported with
 * rounded coordinates, its accuracy and a timestamp in seconds. An old fix makes it wait up to a
 * timeout for a fresh network fix. Missing permission, location switched off, or no usable fix
 * give a no_data_reason instead. Before each test the Rx main-thread scheduler is replaced with a
 * trampoline, and it is reset after, so results arrive on the test thread.
 */
package b.h.b

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocationInfoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun runResultsOnTheTestThread() {
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun resetPlugins() = RxAndroidPlugins.reset()

    @Test
    fun lastKnownFixIsSentWithItsAccuracy() {
        allowLocation()
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(System.currentTimeMillis()))

        val json = LocationInfo.observeLocation(app).test().awaitDone(5, TimeUnit.SECONDS).values().single()

        // Coordinates come back as strings with four decimals: 55.75583 gives 55.7558 and -0.12755
        // gives -0.1275.
        assertEquals("55.7558", json.getString("lat"))
        assertEquals("-0.1275", json.getString("lon"))
        assertEquals(25.0, json.getDouble("accuracy"), 0.0)
        // ts is in seconds since the epoch and may differ by up to 5 s from the test's own clock.
        assertEquals((System.currentTimeMillis() / 1000).toDouble(), json.getString("ts").toDouble(), 5.0)
    }

    @Test
    fun missingDataGivesItsReason() {
        // No permission gives reason 3. Permission with location switched off gives 1. Both with
        // no fix at all give 2. The steps add one condition at a time, so each reason belongs to
        // the first condition that is missing.
        assertEquals("3", LocationInfo.getLocationJson(app).getString("no_data_reason"))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setLocationEnabled(false)
        assertEquals("1", LocationInfo.getLocationJson(app).getString("no_data_reason"))
        allowLocation()
        assertEquals("2", LocationInfo.getLocationJson(app).getString("no_data_reason"))
    }

    @Test
    fun staleFixIsReplacedByAFreshNetworkFix() {
        allowLocation()
        // A fix one hour old is not reported as it stands. Instead it starts the wait for a fresh
        // one.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(System.currentTimeMillis() - 3_600_000L))

        val observer = LocationInfo.observeLocation(app, timeout = 10_000).test()
        // Registration for network updates happens asynchronously, and simulateLocation only
        // reaches listeners that are already registered. The loop waits until a request exists.
        while (shadowOf(locationManager).getLegacyLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty()) {
            Thread.yield()
        }
        shadowOf(locationManager).simulateLocation(fix(System.currentTimeMillis()).apply { latitude = 59.93863 })

        // The fresh latitude 59.93863 comes back rounded to 59.9386, which shows the old fix was
        // replaced.
        assertEquals("59.9386", observer.awaitDone(5, TimeUnit.SECONDS).values().single().getString("lat"))
    }

    @Test
    fun staleFixWithoutFreshOneReportsTheTimeout() {
        allowLocation()
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(System.currentTimeMillis() - 3_600_000L))

        // With a 50 ms timeout and no fresh fix the observable still emits one value rather than
        // an error.
        val json = LocationInfo.observeLocation(app, timeout = 50).test().awaitDone(5, TimeUnit.SECONDS).values().single()

        assertEquals("2", json.getString("no_data_reason"))
        // The timeout is also logged once under the VkTracker tag.
        assertEquals(listOf("ERROR.LOCATION.REQUEST_TIMEOUT"), ShadowLog.getLogsForTag("VkTracker").map { it.msg })
    }

    /**
     * Grants fine location, switches location on and enables the network provider. These are the
     * three conditions whose absence gives the no_data_reason codes.
     */
    private fun allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setLocationEnabled(true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    /**
     * Every fix comes from the network provider with an accuracy of 25 m. Only its time changes
     * between tests.
     */
    private fun fix(time: Long) = Location(LocationManager.NETWORK_PROVIDER).apply {
        latitude = 55.75583
        longitude = -0.12755
        accuracy = 25f
        this.time = time
    }
}
