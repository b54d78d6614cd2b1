/*
 * Reads the named asset line by line and hands each line to a LineParser, which pushes the
 * resulting steps to the emitter. It then waits 300 ms and completes the stream.
 */
package com.vk.core.ui.milkshake_activation

import android.content.res.AssetManager
import android.os.SystemClock
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class AssetStepSource(
    private val assets: AssetManager,
    private val fileName: String
) : ObservableOnSubscribe<Step> {
    override fun subscribe(emitter: ObservableEmitter<Step>) {
        val inputStream = assets.open(fileName)
        inputStream.reader().forEachLine(LineParser(emitter))
        SystemClock.sleep(300)
        emitter.onComplete()
    }
}
