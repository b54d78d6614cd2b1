package b.h.j.a

import java.io.File
import java.security.MessageDigest

/**
 * Keeps downloaded files in [directory], one per key, named by the key's hash.
 */
class FileCacheManager(private val directory: File) {

    /** The cached file for [key], or null while it is not cached. */
    fun get(key: String): File? = fileFor(key).takeIf { it.isFile }

    /** Opens a writer whose committed file becomes the cache entry of [key]. */
    fun openWriter(key: String): FileWriter {
        directory.mkdirs()
        val target = fileFor(key)
        // The temp file sits in the same directory, so commit can rename it into place.
        return FileWriter(File.createTempFile(target.name, ".part", directory), target)
    }

    private fun fileFor(key: String): File {
        val digest = MessageDigest.getInstance("SHA-1").digest(key.toByteArray())
        // Each byte gives two lowercase hex digits, a 40-character name.
        return File(directory, digest.joinToString("") { "%02x".format(it) })
    }
}
