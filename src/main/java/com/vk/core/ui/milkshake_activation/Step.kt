package com.vk.core.ui.milkshake_activation

/**
 * One step of the activation script: what it does to the screen.
 */
open class Step(private val block: (MilkshakeActivationContract) -> Unit) {
    /**
     * A step keeps no state, so the same instance may run again. IndexStep needs an index inside
     * StepsHelper.images, which holds one entry.
     */
    fun action(contract: MilkshakeActivationContract) = block(contract)
}

/** Prints [text], then a line break when [newLine] is set. */
class TextStep(val text: CharSequence, val newLine: Boolean) : Step({ it.appendText(text, newLine) })

/** Shows the script's image number [index]. */
class IndexStep(val index: Int) : Step({ it.setActivationImage(StepsHelper.images[index]) })

/** A pause: does nothing. */
object EmptyStep : Step({ })
