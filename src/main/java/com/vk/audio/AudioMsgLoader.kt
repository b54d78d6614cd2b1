/*
 * Copies the content of a URL into a local file on the calling thread and reports the HTTP status
 * and X-Frontend header of the response. download opens the source first and the output second,
 * copies all bytes, flushes, and closes both streams in finally even when a step throws. Network
 * URLs go through the shared OkHttp client; any other URL is read through a plain URLConnection,
 * which gives no status or header.
 */
package com.vk.audio

import android.webkit.URLUtil
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import com.vk.core.network.Network
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import okhttp3.Request

@RestrictTo(RestrictTo.Scope.LIBRARY)
@WorkerThread
object AudioMsgLoader {

    /**
     * For non-network URLs responseHttpCode is 0 and responseHttpHeaderFrontend is null.
     */
    data class Result(
        val url: String,
        val outputFile: File,
        val responseHttpCode: Int,
        val responseHttpHeaderFrontend: String?
    )

    // region public methods

    fun download(url: String, outputFile: File): Result {
        var input: InputStream? = null
        var output: OutputStream? = null
        try {
            val source = openSource(url)
            input = source.stream
            output = openOutputStream(outputFile)
            input.copyTo(output)
            output.flush()
            return Result(url, outputFile, source.responseCode, source.frontendHeader)
        } finally {
            input?.close()
            output?.close()
        }
    }

    // endregion

    // region private methods

    private fun openSource(url: String): StreamSource {
        if (URLUtil.isNetworkUrl(url)) {
            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = Network.client()
                .newCall(request)
                .execute()

            // The body is returned whatever the status code, so an error response body is written
            // to the file too; callers check responseHttpCode.
            val stream = response.body()!!.byteStream()
            val responseCode = response.code()
            val frontendHeader = response.header("X-Frontend")

            return StreamSource(stream, responseCode, frontendHeader)
        } else {
            val connection = URL(url).openConnection()
            connection.connect()

            val inputStream = connection.inputStream
            val bufferedInputStream = BufferedInputStream(inputStream)
            return StreamSource(bufferedInputStream, 0, null)
        }
    }

    private fun openOutputStream(outputFile: File): OutputStream {
        // Throws IllegalArgumentException when the path exists as a directory.
        require(!outputFile.exists() || outputFile.isFile) { "Expect outputFile to be a file. Given: $outputFile" }

        val outputDir = outputFile.parentFile
        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }

        // An existing file is replaced by a new empty one before writing starts.
        if (outputFile.exists()) {
            outputFile.delete()
            outputFile.createNewFile()
        }

        return FileOutputStream(outputFile, false)
    }

    // endregion
    private class StreamSource(
        val stream: InputStream,
        val responseCode: Int,
        val frontendHeader: String?
    )
}
