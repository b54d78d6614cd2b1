/*
 * Loads files by URI through a cache, sharing one background download among concurrent callers of
 * the same URI. load registers a fresh owner token in pendingLoads, starting an executor task if
 * none exists, then blocks on the future and releases the token. The last release cancels the
 * future and removes the entry. fetchFile returns a cached file directly and otherwise downloads
 * into a cache writer, committing on success and discarding on failure.
 */
package com.vk.audiomsg.player.fileloader.impl

import android.net.Uri
import androidx.annotation.GuardedBy
import androidx.annotation.WorkerThread
import b.h.j.a.FileCacheManager
import b.h.j.a.FileWriter
import com.vk.audiomsg.player.i.FileLoader
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * Default implementation of [FileLoader] with support caching.
 */
class DefaultFileLoader(
    private val cacheManager: FileCacheManager,
    private val executor: ExecutorService,
    listener: LoadEventListener? = null
) : FileLoader {

    private val networkDelegate = NetworkLoaderDelegate()
    private val eventDelegate = LoadEventListenerDelegate(listener)

    /**
     * An entry exists only while at least one owner has not yet released it.
     */
    @GuardedBy("this")
    private val pendingLoads = mutableMapOf<Uri, LoadInfo>()

    private fun startLoad(uri: Uri, owner: Any): LoadInfo {
        synchronized(this) {
            if (!pendingLoads.containsKey(uri)) {
                // The task is submitted inside the lock, so two callers for the same URI cannot
                // both start a download.
                val task = Callable { fetchFile(uri) }
                val future = executor.submit(task)
                pendingLoads[uri] = LoadInfo(future, mutableSetOf())
            }
            val loadInfo = pendingLoads[uri]!!
            loadInfo.owners += owner
            return loadInfo
        }
    }

    private fun fetchFile(uri: Uri): File {
        val uriString = uri.toString()
        // A cache hit returns without any load event; only a download reports success or error.
        return cacheManager.get(uriString) ?: run {
            var fileWriter: FileWriter? = null
            try {
                fileWriter = cacheManager.openWriter(uriString)
                val result = networkDelegate.download(uri, fileWriter)
                val file = fileWriter.commit()
                eventDelegate.onLoadSuccess(uri, file, result)
                return file
            } catch (e: Throwable) {
                // On failure the writer is discarded before finally closes it, and the error is
                // reported and rethrown, which fails the shared future for every waiter.
                fileWriter?.discard()
                eventDelegate.onLoadError(uri, e)
                throw e
            } finally {
                fileWriter?.close()
            }
        }
    }

    private fun release(uri: Uri, owner: Any) {
        synchronized(this) {
            val loadInfo = pendingLoads[uri] ?: return
            loadInfo.owners.remove(owner)
            // Example: callers A and B load the same URI, so owners become {A, B}; A's release
            // leaves {B} and the download goes on; B's release empties the set, so the future is
            // cancelled, which has no effect if it is already done, and the entry is removed.
            if (loadInfo.owners.isEmpty()) {
                loadInfo.future.cancel(true)
                pendingLoads.remove(uri)
            }
        }
    }

    @WorkerThread
    override fun load(uri: Uri): File {
        // A new object per call makes each call a distinct owner, even when two calls come from
        // the same thread.
        val owner = Any()
        val loadInfo = startLoad(uri, owner)
        return try {
            // A failed fetch shows up here as an ExecutionException wrapping the original error.
            loadInfo.future.get()
        } finally {
            release(uri, owner)
        }
    }

    /**
     * The owners set is changed only inside synchronized(this).
     */
    private class LoadInfo(
        val future: Future<File>,
        val owners: MutableSet<Any>
    )
}
