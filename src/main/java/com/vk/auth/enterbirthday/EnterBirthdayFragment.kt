/*
 * Shows the birthday entry screen and carries out the presenter's display commands. It formats the
 * chosen date, toggles the error state, and opens a bounded date picker whose result goes back
 * through a callback. Taps on the date field and the continue button are forwarded to the
 * presenter. The presenter is attached once the views are bound and detached when the view is
 * destroyed.
 */
package com.vk.auth.enterbirthday

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.auth.R
import com.vk.auth.base.BaseAuthFragment
import com.vk.auth.utils.hide
import com.vk.auth.utils.onClick
import com.vk.auth.utils.show
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.Unit

class EnterBirthdayFragment : BaseAuthFragment<EnterBirthdayPresenter>(),
    EnterBirthdayView {

    override fun createPresenter(savedInstanceState: Bundle?): EnterBirthdayPresenter =
        EnterBirthdayPresenter()

    private lateinit var chooseBirthdayView: TextView
    private lateinit var errorView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.vk_auth_enter_birthday_fragment, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        chooseBirthdayView = view.findViewById(R.id.choose_birthday)
        chooseBirthdayView.setOnClickListener {
            presenter.onChooseBirthdayClick()
        }

        errorView = view.findViewById(R.id.error_txt)

        continueButton?.onClick { presenter.submitBirthday() }

        // Attaching comes last because the presenter immediately pushes state through showBirthday
        // and setFormEnabled, which need the lateinit views assigned above.
        presenter.attachView(this)
    }

    override fun showBirthday(date: SimpleDate?) {
        if (date != null) {
            val symbols = DateFormatSymbols()
            // Month names come from the months_full array rather than the locale, so the MMMM
            // field below prints those strings; a null date clears the text instead.
            symbols.months = resources.getStringArray(R.array.months_full)

            val format = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
            format.dateFormatSymbols = symbols

            chooseBirthdayView.text = format.format(date.toDate())
        } else {
            chooseBirthdayView.text = ""
        }
    }

    override fun setFormEnabled(enabled: Boolean) {
        // The flag is inverted: the presenter passes true when no birthday is set, so the continue
        // button stays disabled until a date exists.
        continueButton?.setEnabled(!enabled)
    }

    override fun setLoading(loading: Boolean) {
    }

    override fun showError(error: Boolean) {
        if (error) {
            errorView.show()
            chooseBirthdayView.setBackgroundResource(R.drawable.vk_auth_bg_edittext_error)
        } else {
            errorView.hide()
            chooseBirthdayView.setBackgroundResource(R.drawable.vk_auth_bg_edittext)
        }
    }

    override fun showDatePicker(
        date: SimpleDate,
        min: SimpleDate,
        max: SimpleDate,
        onDateSet: (SimpleDate) -> Unit
    ) {
        val datePickerDialog = DatePickerDialog(
            requireContext(),
            DateSetListener(onDateSet),
            date.year,
            date.month,
            date.day
        )
        // Bounds are set in epoch milliseconds, so the picker refuses dates outside the age range
        // the presenter computed.
        datePickerDialog.datePicker.minDate = min.toTimeInMillis()
        datePickerDialog.datePicker.maxDate = max.toTimeInMillis()
        datePickerDialog.show()
    }

    companion object
}
