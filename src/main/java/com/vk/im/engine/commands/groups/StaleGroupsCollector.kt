/*
 * Consumer that sorts each group id it is given into the caller's missing or stale sets, filling
 * them in place.
 */
package com.vk.im.engine.commands.groups

import android.util.SparseArray
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection

/**
 * Коллектор для наполнения массива устаревших сообществ и тех, которых вообще нет
 */
internal class StaleGroupsCollector(
    private val groups: SparseArray<Group>,
    private val missing: IntArraySet,
    private val threshold: Long,
    private val stale: IntArraySet
) : IntCollection.Consumer {

    override fun accept(item: Int) {
        val group = groups.get(item)
        // An id absent from groups goes only to missing and is never also checked for staleness.
        if (group == null) {
            missing.add(item)
        } else {
            // The check is inclusive: a syncTime of 100 with a threshold of 100 counts as stale.
            if (group.syncTime <= threshold) {
                stale.add(item)
            }
        }
    }
}
