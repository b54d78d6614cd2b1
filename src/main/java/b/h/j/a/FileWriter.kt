package b.h.j.a

import java.io.Closeable
import java.io.File
import java.io.IOException

/**
 * Writes one cache entry into [file]; the entry appears under its final name only when committed.
 */
class FileWriter(val file: File, private val target: File) : Closeable {

    /** Commits the written file and returns the cache entry. */
    fun commit(): File {
        // A failed rename throws and leaves the written file where it was.
        if (!file.renameTo(target)) {
            throw IOException("Cannot commit $file to $target")
        }
        return target
    }

    /** Drops what was written. */
    fun discard() {
        file.delete()
    }

    override fun close() {
        // After commit the file is gone, so close only removes an uncommitted write.
        if (file.exists()) {
            file.delete()
        }
    }
}
