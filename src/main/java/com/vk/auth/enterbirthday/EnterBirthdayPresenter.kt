/*
 * Holds the birthday being entered and drives the view from it. It loads the allowed age range
 * from the auth model and turns it into the earliest and latest picker dates. It flags an error
 * when the chosen date is too recent. Each picker result is stored and shown again, and on submit
 * a set birthday is passed to the router.
 */
package com.vk.auth.enterbirthday

import android.annotation.SuppressLint
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.main.AuthStatSender
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.Calendar
import kotlin.Pair

class EnterBirthdayPresenter : BaseAuthPresenter<EnterBirthdayView>() {

    private var birthday: SimpleDate? = signUpData.birthday

    override val screen: AuthStatSender.Screen get() = AuthStatSender.Screen.BIRTHDAY

    override fun attachView(view: EnterBirthdayView) {
        super.attachView(view)
        updateView()
    }

    fun submitBirthday() {
        val birthday = this.birthday
        if (birthday != null) {
            router.onBirthdaySelected(birthday, this)
            statSender.onScreenSuccess(screen)
        } else {
            view?.setFormEnabled(true)
        }
    }

    fun onChooseBirthdayClick() {
        requestAgeRange { (minAge, maxAge) ->
            val min = dateYearsAgo(maxAge)
            val max = dateYearsAgo(minAge)
            val default = birthday ?: max
            view?.showDatePicker(default, min, max) {
                setBirthday(it)
                updateView(minAge to maxAge)
            }
        }
    }

    private fun dateYearsAgo(age: Int): SimpleDate {
        return Calendar.getInstance()
            .apply { add(Calendar.YEAR, -age) }
            .let { SimpleDate(it) }
    }

    private fun setBirthday(birthday: SimpleDate?) {
        this.birthday = birthday
        updateView()
    }

    private fun updateView(ageRange: Pair<Int, Int>? = null) {
        val birthday = this.birthday
        if (birthday != null) {
            if (ageRange != null) {
                validateAge(birthday, ageRange)
            } else {
                // Without a known range, the check runs asynchronously once the limits load,
                // against the birthday captured at this point.
                requestAgeRange { validateAge(birthday, it) }
            }
        } else {
            view?.showError(false)
        }
        view?.showBirthday(birthday)
        view?.setFormEnabled(birthday == null)
    }

    private fun validateAge(birthday: SimpleDate, ageRange: Pair<Int, Int>) {
        val age = dateYearsAgo(ageRange.first)
        // Only the minimum age is checked: a birthday later than the date minAge years back means
        // the user is younger than allowed.
        view?.showError(birthday.toCalendar() > age.toCalendar())
    }

    // Loads the allowed (min, max) age range, counting the request in pendingRequests while it runs
    @SuppressLint("CheckResult")
    private fun requestAgeRange(onNext: Consumer<Pair<Int, Int>>) {
        authModel.loadAgeLimits(signUpData.signUpParams)
            .map(Function { ageLimits -> ageLimits.minAge to ageLimits.maxAge })
            .doOnSubscribe(Consumer<Disposable> { pendingCount++ })
            .doOnNext(Consumer<Pair<Int, Int>> { pendingCount-- })
            .subscribe(onNext, Consumer<Throwable> { pendingCount-- })
    }

    companion object
}
