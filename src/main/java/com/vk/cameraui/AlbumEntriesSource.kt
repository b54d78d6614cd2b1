/*
 * Acts as an RxJava Observable source that emits the filtered form of a fixed album entry list.
 */
package com.vk.cameraui

import com.vk.mediastore.system.AlbumEntry
import com.vk.stories.util.StoriesUtil

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class AlbumEntriesSource(private val list: ArrayList<AlbumEntry>) : ObservableOnSubscribe<ArrayList<AlbumEntry>> {
    override fun subscribe(subscriber: ObservableEmitter<ArrayList<AlbumEntry>>) {
        // Filtering runs anew on each subscription.
        subscriber.onNext(StoriesUtil.filterEntries(list))
    }
}
