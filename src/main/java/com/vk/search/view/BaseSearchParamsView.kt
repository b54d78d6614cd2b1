package com.vk.search.view

import com.vk.dto.common.Country
import java.util.Locale

/**
 * The country list that search filters offer, named in the device's language.
 */
object BaseSearchParamsView {

    /**
     * Every country of the device's locale data, sorted by name when [sorted]; with [withAny] a first
     * row of id 0 titled [anyTitle] stands for no country.
     */
    @JvmStatic
    fun getCountries(sorted: Boolean, withAny: Boolean, anyTitle: String?): List<Country> {
        // Ids are the position in the ISO list plus one, which leaves 0 free for the "any" row.
        // The ids shift if the platform's country list changes.
        val countries = Locale.getISOCountries().mapIndexed { index, code -> Country(index + 1, Locale("", code).displayCountry) }
        // Plain string order, not a locale collator.
        val ordered = if (sorted) countries.sortedBy { it.name } else countries
        return if (withAny) listOf(Country(0, anyTitle.orEmpty())) + ordered else ordered
    }
}
