package com.vk.core.ui.milkshake_activation

/**
 * The design activation screen as its presenter drives it, step by step.
 */
interface MilkshakeActivationContract {
    var presenter: Presenter?

    fun appendText(sequence: CharSequence, newLine: Boolean)

    fun deleteLastCharacter()

    fun setActivationImage(resId: Int)

    /**
     * StepsHelper passes 100 and 1200, matching its 1200 ms timer before finishActivation.
     */
    fun animateProgress(progress: Int, duration: Long)

    fun startScreenOffAnimation(duration: Long, action: () -> Unit)

    fun revealActivation()

    fun finishActivation()

    /** Runs the activation script against the attached screen. */
    interface Presenter {
        fun startActivation()

        fun attachContract(contract: MilkshakeActivationContract)

        fun detach()
    }
}
