/*
 * Lists the bookmarked pages under a search field. Each change of the typed text is stored in
 * query and reloads the paginated list, whose data provider is given this fragment and fills the
 * list through clearEntries and showEntries. A long tap on a page opens its tag dialog.
 */
package com.vk.fave.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.fragments.BaseFragment
import com.vk.core.view.search.MilkshakeSearchView
import com.vk.fave.dialogs.FaveTagsDialog
import com.vk.fave.entities.FavePageArgs
import com.vk.fave.entities.FaveResponseEntries
import com.vk.fave.entities.FaveSearchEntry
import com.vk.fave.entities.FaveTag
import com.vk.lists.PaginationHelper
import com.vk.lists.PaginationHelperExt
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.SimpleAdapter
import com.vtosters.lite.R
import com.vtosters.lite.ui.holder.RecyclerHolder

/**
 * The bookmarked pages, filtered by the owner's name as the user types.
 */
class FaveSearchFragment : BaseFragment() {

    val pageArgs = FavePageArgs("")
    /**
     * These properties read the fragment arguments again on each access, so both are null when
     * there are no arguments.
     */
    val faveTag: FaveTag? get() = arguments?.getParcelable("fave_tag")
    val refSource: String? get() = arguments?.getString("source")
    /**
     * This holds the latest search text, and is set before each reload.
     */
    var query: String? = null
    var allPagesResult: FaveResponseEntries? = null

    private val adapter = PagesAdapter()
    private var helper: PaginationHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val searchView = MilkshakeSearchView(inflater.context).apply {
            setHint(R.string.fave_search_hint)
            setOnBackClickListener { activity?.onBackPressed() }
        }
        val list = RecyclerPaginatedView(inflater.context).apply { setAdapter(adapter) }
        // The provider is given this fragment, and the helper ties its paging to the list view.
        helper = PaginationHelperExt.build(PaginationHelper.createWithListener(FaveSearchDataProvider(this)), list)
        // Each change stores the text and reloads the list from the start.
        addDisposable(searchView.observeQueryChanges(300L).subscribe {
            query = it.toString()
            helper?.reload()
        })
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(searchView)
            addView(list, LinearLayout.LayoutParams(-1, 0, 1f))
        }
    }

    override fun onDestroyView() {
        // The helper is reset before it is dropped, so it stops working on a list whose view is
        // gone.
        helper?.reset()
        helper = null
        super.onDestroyView()
    }

    fun clearEntries() = adapter.clear()

    fun showEntries(entries: List<FaveSearchEntry>) = adapter.appendItems(entries)

    private inner class PagesAdapter : SimpleAdapter<FaveSearchEntry, PageHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageHolder(TextView(parent.context).apply {
            // 16dp is converted to pixels by density: at 2.0 that is 32 px of side padding and 16
            // px top and bottom.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
        })

        override fun onBindViewHolder(holder: PageHolder, position: Int) = holder.bind(getItemAt(position))
    }

    private inner class PageHolder(view: TextView) : RecyclerHolder<FaveSearchEntry>(view) {
        init {
            // The dialog's subscription is tied to the fragment's disposables. Returning true
            // consumes the long tap.
            view.setOnLongClickListener {
                item?.let { addDisposable(FaveTagsDialog.show(view.context, it.page)) }
                true
            }
        }

        override fun onBind(item: FaveSearchEntry?) {
            // A missing item or owner name shows empty text.
            val name = SpannableString(item?.page?.owner?.name.orEmpty())
            // The matched range is bolded: a match of (0, 3) bolds the first three characters.
            // With the exclusive flag, text added at either edge is not bolded.
            item?.match?.let { name.setSpan(StyleSpan(Typeface.BOLD), it.first, it.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            (itemView as TextView).text = name
        }
    }
}
