package com.vk.stickers.bus

import com.vk.dto.stickers.StickerStockItem
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** A change to sticker packs that open screens follow. */
sealed class StickersEvent

class StickerPackViewedEvent(val uniqueId: String) : StickersEvent()

class StickerPackPurchasedEvent(val uniqueId: String) : StickersEvent()

object StickersGotForFreeEvent : StickersEvent()

class StickerEvent(val pack: StickerStockItem) : StickersEvent()

class StickerHeaderUpdateEvent(val uniqueId: String) : StickersEvent()

object StickersGiftEvent : StickersEvent()

/**
 * The app-wide bus of sticker pack changes: bought, added, viewed, given.
 */
object StickersEventBus {
    /**
     * A PublishSubject keeps no events, so a subscriber sees only events posted after it
     * subscribes.
     */
    private val subject = PublishSubject.create<StickersEvent>()

    /**
     * Subject calls must not overlap, so post from one thread at a time.
     */
    fun post(event: StickersEvent) = subject.onNext(event)

    fun events(): Observable<StickersEvent> = subject
}
