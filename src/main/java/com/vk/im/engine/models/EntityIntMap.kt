package com.vk.im.engine.models

import android.util.SparseArray
import com.vk.im.engine.utils.collection.IntArraySet

/**
 * Entities of one kind keyed by their int ids.
 */
class EntityIntMap<T>(private val entities: SparseArray<T>) {

    operator fun get(id: Int): T? = entities.get(id)

    fun ids(): IntArraySet {
        val ids = IntArraySet()
        for (i in 0 until entities.size()) {
            // Keys come out in ascending order, as SparseArray keeps them.
            ids.add(entities.keyAt(i))
        }
        return ids
    }
}
