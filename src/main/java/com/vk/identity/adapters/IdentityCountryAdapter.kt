/*
 * Shows every country from a shared list as checkable rows and passes the tapped Country to
 * onCountrySelected. setSelectedIndex chooses which row is shown as checked.
 */
package com.vk.identity.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.common.Country
import com.vk.extensions.setOnClick
import com.vk.identity.views.CheckedTextView
import com.vk.search.view.BaseSearchParamsView

class IdentityCountryAdapter(
        private val onCountrySelected: (Country) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Compared against country ids rather than row positions. Null leaves every row unchecked.
     */
    private var selectedIndex: Int? = null

    private fun matchesIndex(index: Int) = selectedIndex == index

    /**
     * Only stores the value. Rows already on screen keep their old check state until they are
     * bound again.
     */
    fun setSelectedIndex(index: Int?) {
        selectedIndex = index
    }

    override fun getItemCount(): Int = countries.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Holder).bind(countries[position])
    }

    /**
     * With no getItemViewType override there is a single view type, so every row is a new
     * CheckedTextView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(CheckedTextView(parent.context))

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.setOnClick {
                onCountrySelected(countries[adapterPosition])
            }
        }

        fun bind(country: Country) {
            (itemView as CheckedTextView).bind(country.name, matchesIndex(country.id))
        }
    }

    companion object {
        /**
         * Loaded once, when the companion is first used, and shared by every instance of this
         * adapter.
         */
        private val countries = BaseSearchParamsView.getCountries(true, false, null)
    }
}
