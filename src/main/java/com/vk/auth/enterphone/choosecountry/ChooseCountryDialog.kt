/*
 * A picker dialog for countries. A search box filters the list as the user types, and a tap hands
 * the chosen country back and closes the dialog. The query subscription starts in show() and is
 * disposed when the dialog is dismissed.
 */
package com.vk.auth.enterphone.choosecountry

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.vk.auth.ui.AuthSearchView
import io.reactivex.disposables.Disposable

/**
 * A list of [countries] with a search box that narrows it by name or dialling code.
 */
class ChooseCountryDialog(context: Context, private val countries: List<Country>, onSelected: (Country) -> Unit) {

    internal val searchView = AuthSearchView(context)
    /**
     * Takes a mutable copy because filter() clears and refills the adapter, which an ArrayAdapter
     * over a read-only list cannot do.
     */
    private val adapter = ArrayAdapter<Country>(context, android.R.layout.simple_list_item_1, countries.toMutableList())
    private val dialog: AlertDialog
    private var queries: Disposable? = null

    init {
        val list = ListView(context).apply { adapter = this@ChooseCountryDialog.adapter }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(searchView)
            addView(list)
        }
        dialog = AlertDialog.Builder(context).setView(content).setOnDismissListener { queries?.dispose() }.create()
        list.setOnItemClickListener { _, _, position, _ ->
            onSelected(adapter.getItem(position)!!)
            dialog.dismiss()
        }
    }

    fun show() {
        // A new subscription is made on each show() call, and the dismiss listener disposes it.
        queries = searchView.observeQuery().subscribe { filter(it.text) }
        dialog.show()
    }

    private fun filter(query: String) {
        adapter.clear()
        // Keeps a country if its name contains the trimmed query, ignoring case, or if "+code"
        // contains it. For example, " 7 " matches "+7" and "+370", and an empty query keeps every
        // country.
        adapter.addAll(countries.filter { it.name.contains(query.trim(), ignoreCase = true) || "+${it.phoneCode}".contains(query.trim()) })
    }
}
