/*
 * Runs the activation sequence against an attached contract. After the contract's screen-off
 * animation, it reads steps from the asset file on an IO thread and applies each step to the
 * contract on the main thread. attachContract has to be called before startActivation, because
 * while the contract is null nothing starts.
 */
package com.vk.core.ui.milkshake_activation

import com.vk.core.extensions.disposeBy
import com.vk.core.util.AppContextHolder
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MilkShakeActivationPresenter(
    private val fileName: String
) : MilkshakeActivationContract.Presenter {
    private var disposables = CompositeDisposable()

    private var contract: MilkshakeActivationContract? = null

    override fun startActivation() {
        contract?.startScreenOffAnimation(320) {
            StepsHelper
                .createSteps(AppContextHolder.context, "milkshake_activation", fileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { step -> contract?.let(step::action) }
                .disposeBy(disposables)
        }
    }

    override fun attachContract(contract: MilkshakeActivationContract) {
        this.contract = contract
        // A fresh container is needed because a disposed CompositeDisposable immediately disposes
        // anything added to it later.
        this.disposables = CompositeDisposable()
    }

    override fun detach() {
        disposables.dispose()
        contract = null
    }

}
