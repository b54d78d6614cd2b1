/*
 * A spinner inflated from a layout is placed inside the given toolbar at wrap-content width and
 * full toolbar height. The toolbar's title and subtitle are cleared so the spinner stands in for
 * them. Each selection calls onSpinnerItemSelected, which returns false and does nothing else.
 */
package com.vk.common.view

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar

open class ToolbarSpinnerContainer internal constructor(
        private val activity: Activity,
        private val toolbar: Toolbar) {

    /**
     * The spinner is inflated without a parent, so its layout params come from the addView call
     * below.
     */
    val spinner: Spinner = activity.layoutInflater.inflate(2131558465, null) as Spinner

    init {
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onSpinnerItemSelected()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        toolbar.addView(spinner, Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT))
        toolbar.title = null
        toolbar.subtitle = null
    }

    fun onSpinnerItemSelected(): Boolean {
        return false
    }
}
