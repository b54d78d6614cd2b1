/*
 * Consumer that adds each email id whose lookup in the emails array gives null to the caller's
 * missing set, filling it in place.
 */
package com.vk.im.engine.i.e

import android.util.SparseArray
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection

/**
 * Коллектор для автоматического наполнения массива отсутствующих email
 */
internal class MissingEmailsCollector(private val emails: SparseArray<Email>, private val missing: IntArraySet) :
    IntCollection.Consumer {

    /**
     * @param item emailId
     */
    override fun accept(item: Int) {
        val email = emails.get(item)
        // SparseArray.get returns null for a key that is not present.
        if (email == null) {
            missing.add(item)
        }
    }
}
