/*
 * Packs a file or a directory tree into a zip archive, copying through one shared 1 KB buffer. The
 * interrupt flag is checked between chunks and entries, so a cancelled worker stops with
 * InterruptedException. zip validates the paths, replaces any old output, and then hands off to
 * the file or directory writer.
 */
package b.h.g.j

import androidx.annotation.WorkerThread
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Утилиты для zip файлов
 */
object ZipUtils {

    private fun checkInterrupted() {
        // Thread.interrupted clears the flag while reading it, so the thrown exception is the only
        // sign of the interrupt left.
        if (Thread.interrupted()) {
            throw InterruptedException()
        }
    }

    @WorkerThread
    private fun addFileToZip(file: File, buffer: ByteArray, zipRelativePath: String, output: ZipOutputStream) {
        // The prefix is joined straight to the name, so a missing slash would merge them, e.g.
        // 'docs' + 'a.txt' gives 'docsa.txt'.
        if (zipRelativePath.isNotEmpty() && !zipRelativePath.endsWith("/")) {
            throw IllegalArgumentException("zipRelativePath must by empty or ends with '/'. " + "zipRelativePath = '$zipRelativePath'")
        }

        FileInputStream(file.absolutePath).use { inputStream ->
            output.putNextEntry(ZipEntry(zipRelativePath + file.name))

            var count: Int = inputStream.read(buffer)
            // read returns -1 at end of stream, which ends the loop after the last chunk.
            while (count >= 0) {
                checkInterrupted()

                output.write(buffer, 0, count)
                count = inputStream.read(buffer)
            }

            output.closeEntry()
        }
    }

    @WorkerThread
    private fun addDirectoryToZip(dir: File, buffer: ByteArray, zipRelativePath: String, output: ZipOutputStream) {
        if (zipRelativePath.isNotEmpty() && !zipRelativePath.endsWith("/")) {
            throw IllegalArgumentException("zipRelativePath must by empty or ends with '/'. " + "zipRelativePath = '$zipRelativePath'")
        }

        val filesInDir = dir.listFiles()
                ?: throw IllegalStateException("listFiles() return null for dir: '$dir'")

        for (fileOrDir in filesInDir) {
            checkInterrupted()

            if (fileOrDir.isDirectory) {
                // At the top level the prefix is empty, so a subfolder 'img' gets 'img/', and a
                // file 'a.png' inside it becomes entry 'img/a.png'.
                addDirectoryToZip(
                        fileOrDir,
                        buffer,
                        if (zipRelativePath.isEmpty()) fileOrDir.name + "/" else zipRelativePath + fileOrDir.name + "/",
                        output
                )
            }

            if (fileOrDir.isFile) {
                addFileToZip(
                        fileOrDir,
                        buffer,
                        zipRelativePath,
                        output
                )
            }
        }
    }

    fun getZipOutputFile(input: File): File {
        // For input /data/logs this gives /data/logs.zip; an input without a parent makes the !!
        // throw.
        return File(input.parentFile!!.absolutePath + "/${input.name}.zip")
    }

    @WorkerThread
    fun zip(inputFile: File, outputFile: File) {
        if (!inputFile.exists()) {
            throw IllegalArgumentException("Input file '$inputFile' is not exists")
        }

        if (!inputFile.canRead()) {
            throw IllegalArgumentException("Input file '$inputFile' is not readable")
        }

        if (outputFile.exists() && !outputFile.isFile) {
            throw IllegalArgumentException("Output file '$outputFile' is not a file")
        }

        // On a regular file deleteRecursively removes just that file and returns false if that
        // fails.
        if (outputFile.exists()) {
            if (!outputFile.deleteRecursively()) throw IllegalArgumentException("Unable to delete output file before zip")
        }

        val buffer = ByteArray(1024)
        ZipOutputStream(FileOutputStream(outputFile)).use { output ->
            if (inputFile.isFile) {
                // An empty prefix stores a single file at the archive root under its own name.
                addFileToZip(inputFile, buffer, "", output)
            }

            if (inputFile.isDirectory) {
                // The directory's own name is left out of entry paths, so its contents sit at the
                // archive root.
                addDirectoryToZip(inputFile, buffer, "", output)
            }
        }
    }

    /**
     * @return Получить файл zip архива, имя которого автоматически формируется из имени входящего файла.
     */
    @WorkerThread
    fun zipToDefaultFile(inputFile: File): File {
        val outputFile = getZipOutputFile(inputFile)
        zip(inputFile, outputFile)

        return outputFile
    }
}
