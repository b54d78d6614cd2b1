package com.vk.mediastore.system

import android.net.Uri

/**
 * A picture the user chose, by its [uri].
 */
class MediaStoreEntry(@JvmField val uri: Uri)
