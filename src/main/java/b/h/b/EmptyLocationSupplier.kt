package b.h.b

import android.location.Location
import com.vk.location.LocationUtils
import java.util.concurrent.Callable

/**
 * Stands in for a last-known lookup that ran out of time.
 */
internal object EmptyLocationSupplier : Callable<Location?> {
    /**
     * The result comes from LocationUtils.getEmptyLocation, never from a provider.
     */
    override fun call(): Location? = LocationUtils.getEmptyLocation()
}
