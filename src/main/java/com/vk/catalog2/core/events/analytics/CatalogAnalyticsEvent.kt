package com.vk.catalog2.core.events.analytics

/**
 * An analytics event posted on a catalog's bus.
 */
class CatalogAnalyticsEvent(val name: String)
