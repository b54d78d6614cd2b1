/*
 * Builds in code a one-line panel of a text and a clear button. The owner sets the text through
 * setParameters and reacts to the button through setOnCloseClickListener. getPanelHeight gives a
 * usable height even before the panel is laid out.
 */
package com.vk.catalog2.core.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.catalog2.core.CatalogIds
import com.vk.core.util.Screen

/** The panel over search results that names the picked filters, with a button that drops them. */
class CatalogSearchParametersView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * The fixed id lets the text and the button be found by id like inflated views.
     */
    private val parametersView = TextView(context).apply { id = CatalogIds.search_parameters_text }
    private val closeButton = ImageButton(context).apply {
        id = CatalogIds.search_parameters_close
        setImageResource(androidx.appcompat.R.drawable.abc_ic_clear_material)
    }

    init {
        // Centers the text and the button on one vertical line.
        gravity = Gravity.CENTER_VERTICAL
        // Zero width with weight 1 gives the text all the space the button leaves, so a long list
        // of filters never pushes the button off the panel.
        addView(parametersView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(closeButton)
    }

    fun setParameters(parameters: CharSequence) {
        parametersView.text = parameters
    }

    fun setOnCloseClickListener(listener: View.OnClickListener) = closeButton.setOnClickListener(listener)

    /**
     * Before the first layout height is 0, so the code falls back to 48dp converted to pixels.
     */
    fun getPanelHeight(): Int = if (height > 0) height else Screen.dp(PANEL_HEIGHT_DP)

    private companion object {
        const val PANEL_HEIGHT_DP = 48
    }
}
