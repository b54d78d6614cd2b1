package b.h.j.a

import java.io.Closeable
import java.io.File
import java.io.IOException

/**
 * Writes one cache entry into [file]; the entry appears under its final name only when committed.
 */
class FileWriter(val file: File, private val target: File) : Closeable {

    /** Commits the written file and returns the cache entry. */
    fun i0(): File {
        if (!file.renameTo(target)) {
            throw IOException("Cannot commit $file to $target")
        }
        return target
    }

    /** Drops what was written. */
    fun j0() {
        file.delete()
    }

    override fun close() {
        if (file.exists()) {
            file.delete()
        }
    }
}
