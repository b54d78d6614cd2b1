package com.vk.catalog2.core.error

/** No catalog entry point of the given name. */
class CatalogEntryPointResolveFailedException(message: String) : IllegalStateException(message)

/** A saved catalog configuration that can't be read back. */
class CatalogRestoreException(message: String) : IllegalStateException(message)
