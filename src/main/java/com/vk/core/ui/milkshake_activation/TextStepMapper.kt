/*
 * Ignores the tick value and always builds a TextStep from the colorIt result of the fixed text.
 */
package com.vk.core.ui.milkshake_activation

import io.reactivex.functions.Function

class TextStepMapper(private val text: String, private val newLine: Boolean) : Function<Long, TextStep> {
    override fun apply(t: Long) = TextStep(StepsHelper.colorIt(text), newLine)
}
