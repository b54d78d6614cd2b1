/*
 * Consumer that adds each email id not found as a key in the emails array to the caller's missing
 * set, filling it in place; stored values are never inspected.
 */
package com.vk.im.engine.i.e

import android.util.SparseArray
import com.vk.core.extensions.SparseArrayExtensions
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection

/**
 * Коллектор для наполнения массива отсутствующих emailId
 */
internal class MissingEmailIdsCollector(private val emails: SparseArray<*>, private val missing: IntArraySet) :
    IntCollection.Consumer {

    /**
     * @param item emailId
     */
    override fun accept(item: Int) {
        if (!SparseArrayExtensions.containsKey(emails, item)) {
            missing.add(item)
        }
    }
}
