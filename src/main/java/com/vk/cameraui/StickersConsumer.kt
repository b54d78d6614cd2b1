/*
 * Adapts a Kotlin function to an RxJava Consumer, passing each emitted sticker list to that
 * function.
 */
package com.vk.cameraui

import com.vk.attachpicker.stickers.ISticker

import io.reactivex.functions.Consumer

class StickersConsumer(private val handler: (List<ISticker>) -> Unit) : Consumer<List<ISticker>> {
    override fun accept(t: List<ISticker>) {
        handler(t)
    }
}
