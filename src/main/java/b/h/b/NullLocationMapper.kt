package b.h.b

import io.reactivex.functions.Function
import org.json.JSONObject

/**
 * A lookup that ended without a fix, when the fresh request ran out of its time budget, gives
 * "no location known" and is reported as a request timeout.
 */
internal object NullLocationMapper : Function<Throwable, JSONObject> {
    /**
     * Every error maps alike; the timeout is reported before the no-data value is built.
     */
    override fun apply(t: Throwable): JSONObject {
        LocationInfo.reportTimeout()
        return LocationInfo.noDataJson("2")
    }
}
