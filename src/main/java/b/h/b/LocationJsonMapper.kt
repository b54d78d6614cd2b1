/*
 * Maps each emitted location to its JSON through LocationInfo.locationToJson. A null input fails
 * the cast, and the stream's error handler then supplies the result.
 */
package b.h.b

import android.content.Context
import android.location.Location

import io.reactivex.functions.Function

import org.json.JSONObject

internal class LocationJsonMapper(private val context: Context) : Function<Location?, JSONObject> {
    override fun apply(t: Location?): JSONObject {
        return LocationInfo.locationToJson(context, location = t as Location)
    }
}
