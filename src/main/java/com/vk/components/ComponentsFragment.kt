/*
 * Builds the components demo screen in code: a vertical layout with an activation button above a
 * three-row list. The button lays a full-screen activation view over the activity's content and
 * starts it, and the list's adapter creates one fixed demo holder per row.
 */
package com.vk.components

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.components.holders.LoadersComponentsViewHolder
import com.vk.components.holders.SnackbarComponentsViewHolder
import com.vk.components.holders.TooltipComponentsViewHolder
import com.vk.core.R
import com.vk.core.fragments.FragmentImpl
import com.vk.core.ui.milkshake_activation.MilkShakeActivationView

/**
 * The UI components screen: demo rows of loaders, snackbars and tooltips, and the start of the
 * design activation.
 */
class ComponentsFragment : FragmentImpl() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(Button(context).apply {
                id = R.id.components_design_activation
                setText(R.string.components_design_activation)
                // activity is null while the fragment is detached, and then the click does
                // nothing.
                setOnClickListener { activity?.let(::startDesignActivation) }
            })
            // The list gets height 0 with weight 1, so it fills whatever height the button leaves.
            addView(RecyclerView(context).apply {
                id = R.id.components_list
                layoutManager = LinearLayoutManager(context)
                adapter = ComponentsAdapter()
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    private fun startDesignActivation(activity: Activity) {
        val view = MilkShakeActivationView(activity, endAction = { (parent as? ViewGroup)?.removeView(this) })
        // The view covers the whole content area, MATCH_PARENT both ways, and is added before
        // showActivation is called.
        activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view.showActivation()
    }

    private class ComponentsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = 3

        /**
         * The view type is the position itself, so each of the three rows gets its own holder: 0
         * loaders, 1 snackbar, 2 tooltips.
         */
        override fun getItemViewType(position: Int) = position

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            0 -> LoadersComponentsViewHolder(parent)
            1 -> SnackbarComponentsViewHolder(parent)
            else -> TooltipComponentsViewHolder(parent)
        }

        /**
         * Binding does nothing; each holder sets up its content when it is created.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
    }
}
