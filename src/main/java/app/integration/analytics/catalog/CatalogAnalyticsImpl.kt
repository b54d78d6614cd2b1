package app.integration.analytics.catalog

import com.vk.catalog2.core.analytics.CatalogAnalytics
import com.vk.log.L

/**
 * The app's catalog analytics: each event goes to the log under the "catalog" tag.
 */
class CatalogAnalyticsImpl : CatalogAnalytics {
    /**
     * Events are only logged here, with params passed on unchanged.
     */
    override fun track(event: String, params: Map<String, Any?>) {
        L.d("catalog", event, params)
    }
}
