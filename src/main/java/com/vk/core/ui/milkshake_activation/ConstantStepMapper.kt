/*
 * Maps every incoming Long, whatever its value, to the same step.
 */
package com.vk.core.ui.milkshake_activation

import io.reactivex.functions.Function

class ConstantStepMapper(private val step: Step) : Function<Long, Step> {
    override fun apply(t: Long) = step
}
