package friends.catalog.search.api

import com.vk.catalog2.core.CatalogParser
import com.vk.catalog2.core.api.SearchRequestFactory

/** The friends catalog's search: people by name. */
class FriendsCatalogSearchRequestFactory(parser: CatalogParser) : SearchRequestFactory(parser, "friends")
