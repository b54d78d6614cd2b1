package com.vk.im.engine.internal.storage

import android.util.SparseArray
import com.vk.im.engine.utils.collection.IntCollection

/**
 * Entities of one kind kept in memory by id.
 */
open class EntityStorage<T>(private val idOf: (T) -> Int) {

    private val entities = SparseArray<T>()

    /**
     * A second put with the same id replaces the first.
     */
    fun put(entity: T) = synchronized(entities) { entities.put(idOf(entity), entity) }

    fun get(id: Int): T? = synchronized(entities) { entities.get(id) }

    /**
     * The stored entities among [ids]; ids with nothing stored have no entry.
     */
    fun getByIds(ids: IntCollection): SparseArray<T> {
        val result = SparseArray<T>()
        // Each get takes the lock separately, so the result is not one consistent snapshot.
        ids.forEach { id -> get(id)?.let { result.put(id, it) } }
        return result
    }
}
