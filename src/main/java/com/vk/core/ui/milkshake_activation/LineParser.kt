/*
 * Turns each text line into text steps and emits them, sleeping before each emission to pace the
 * output. Lines starting with "#" set the mode that decides how later lines are handled. In commit
 * mode, lines are paired: the first is held in pendingText, and the second releases both.
 */
package com.vk.core.ui.milkshake_activation

import android.os.SystemClock
import io.reactivex.ObservableEmitter
import java.util.ArrayList
import kotlin.math.absoluteValue

class LineParser(private val emitter: ObservableEmitter<Step>) : (String) -> Unit {
    override fun invoke(line: String) = processLine(line)

    private var startMode = false
    private var commitMode = false

    private var pendingText: String? = null

    fun processLine(line: String) {
        // Once the subscriber has disposed, remaining lines are skipped, so the rest of the file
        // is read without emitting anything.
        if (emitter.isDisposed) return

        var text = line

        // Lines starting with "#" only switch the parsing mode
        if (text.startsWith("#")) {
            // "#start_commits" also starts with "#start", so commit mode is tested first and start
            // mode is set only when commit mode is off. Any other "#" line turns both modes off.
            commitMode = text.startsWith("#start_commits")
            startMode = !commitMode && text.startsWith("#start")
            return
        }

        val time: Long

        // A "++" prefix prints the line without delay
        if (text.startsWith("++")) {
            text = text.substring(2)
            time = 0
        } else {
            // For example, if nextLong gives 1000, then 1000 % 121 = 32 and 32 + 80 = 112 ms.
            time = StepsHelper.random.nextLong().absoluteValue % 121 + 80 // 80..200ms
        }

        val steps = ArrayList<Step>()

        @Suppress("LiftReturnOrAssignment")
        when {
            commitMode -> {
                // The first line of a pair is stored and produces nothing. The next line emits it,
                // a two-space separator, and the decoded second line, and then clears the pending
                // text.
                val pendingText = this.pendingText ?: run {
                    this.pendingText = text
                    return
                }
                steps += TextStep(StepsHelper.colorIt(pendingText), newLine = true)
                steps += TextStep("  ", newLine = false)
                steps += TextStep(
                    StepsHelper.colorIt(StepsHelper.decode(text)),
                    newLine = true
                )
                this.pendingText = null
            }
            startMode -> steps += TextStep(StepsHelper.colorIt(StepsHelper.decode(text)), newLine = true)
            else -> steps += TextStep(StepsHelper.colorIt(text), newLine = true)
        }

        // The sleep blocks the thread reading the file, which is what spaces out the steps.
        SystemClock.sleep(time)

        for (step in steps)
            emitter.onNext(step)
    }
}
