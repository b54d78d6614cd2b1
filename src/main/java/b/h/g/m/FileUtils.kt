/*
 * Static helpers that all resolve against the application context. Temporary files go in the cache
 * directory, and photo and video capture files go in the external media directories. There are
 * also copy, delete, share-Uri and quiet-close helpers. Capture files fall back to a folder under
 * the internal files directory when external storage gives no directory.
 */
package b.h.g.m

import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import com.vk.core.util.AppContextHolder
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Creates the app's temporary and capture files and copies, deletes and shares them.
 */
class FileUtils {

    companion object {

        @JvmStatic
        fun getBaseDir(): File = AppContextHolder.context.filesDir

        private fun cacheDir(): File = AppContextHolder.context.cacheDir

        /**
         * File.createTempFile adds random characters after the prefix, so each call yields a new
         * empty file; a null suffix gives ".tmp".
         */
        @JvmStatic
        fun createTempFile(): File = File.createTempFile("tmp_", null, cacheDir())

        @JvmStatic
        fun createTempImageFile(): File = File.createTempFile("tmp_", ".jpg", cacheDir())

        @JvmStatic
        fun createPhotoFile(): File = captureFile(Environment.DIRECTORY_PICTURES, "IMG_", ".jpg")

        @JvmStatic
        fun createVideoFile(): File = captureFile(Environment.DIRECTORY_MOVIES, "VID_", ".mp4")

        private fun captureFile(type: String, prefix: String, suffix: String): File {
            // getExternalFilesDir returns null when external storage is unavailable; the files
            // directory then gets a subfolder named by the type, such as "Pictures".
            val dir = AppContextHolder.context.getExternalFilesDir(type) ?: File(getBaseDir(), type)
            if (!dir.exists() && !dir.mkdirs()) throw IOException("Can't create $dir")
            // Names follow IMG_yyyyMMdd_HHmmss_SSS.jpg. Locale.US keeps the digits ASCII whatever
            // the device locale. Two captures in the same millisecond get the same name.
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
            return File(dir, prefix + stamp + suffix)
        }

        @JvmStatic
        fun copyFile(from: File, to: File) {
            // use closes both streams even when copying throws; an existing target is overwritten.
            from.inputStream().use { input -> to.outputStream().use { input.copyTo(it) } }
        }

        /**
         * False for null as well as when deletion fails.
         */
        @JvmStatic
        fun deleteFile(file: File?): Boolean = file != null && file.delete()

        @JvmStatic
        fun uriFromFile(file: File): Uri = Uri.fromFile(file)

        /** A content Uri that other apps may read, from the app's file provider. */
        @JvmStatic
        fun getUriForFile(file: File): Uri {
            val context = AppContextHolder.context
            // The authority is the package name plus ".provider"; FileProvider throws
            // IllegalArgumentException for a file outside the paths the provider declares.
            return FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        }

        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            // A null closeable is skipped, and only IOException is swallowed.
            try {
                closeable?.close()
            } catch (ignored: IOException) {
            }
        }
    }
}
