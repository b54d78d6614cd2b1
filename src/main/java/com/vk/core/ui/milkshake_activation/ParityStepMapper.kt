/*
 * Maps even tick values to an IndexStep for the index and odd values to EmptyStep.
 */
package com.vk.core.ui.milkshake_activation

import io.reactivex.functions.Function

class ParityStepMapper(private val index: Int) : Function<Long, Step> {
    override fun apply(t: Long) = if (t % 2L == 0L) IndexStep(index) else EmptyStep
}
