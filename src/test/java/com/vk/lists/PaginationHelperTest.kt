/*
 * Robolectric tests for PaginationHelper bound to a RecyclerPaginatedView, using a fake data
 * source and a string adapter. Source answers each offset from an in-memory list and records the
 * offsets it is asked for. bind builds an offset-based helper with pages of 20 and a loading
 * offset of 2, then lays the view out so the first load and its view states take effect. The tests
 * scroll the list to trigger further pages, and check reloads, cursor paging, the empty and error
 * views and a page that arrives late.
 */
package com.vk.lists

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.vtosters.lite.ui.holder.RecyclerHolder
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaginationHelperTest {

    private class Row(view: TextView) : RecyclerHolder<String>(view) {
        override fun onBind(item: String?) {
            (itemView as TextView).text = item
        }
    }

    private class Rows : SimpleAdapter<String, Row>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Row(TextView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(100, 100) })

        override fun onBindViewHolder(holder: Row, position: Int) = holder.bind(getItemAt(position))
    }

    /**
     * Serves [server] by offset, or fails while [failing] is set.
     */
    private class Source(var server: List<String>, val adapter: Rows) : PaginationHelper.PaginationHelperCallbacks<List<String>> {
        /**
         * While set, every load fails with an error instead of reading the list.
         */
        var failing = false
        /**
         * When set, this observable is returned for every load as it is, ahead of the failing
         * check and without updating the total count.
         */
        var answer: Observable<List<String>>? = null
        val offsets = ArrayList<Int>()

        override fun loadNext(offset: Int, helper: PaginationHelper): Observable<List<String>> {
            offsets.add(offset)
            answer?.let { return it }
            if (failing) return Observable.error(IllegalStateException("offline"))
            helper.setTotalCount(server.size)
            // With 45 rows and a page size of 20, offsets 0, 20 and 40 return 20, 20 and 5 rows.
            return Observable.just(server.drop(offset).take(helper.pageSize))
        }

        /**
         * A reload is a load from offset 0, so it also shows up in offsets.
         */
        override fun reload(helper: PaginationHelper, isForced: Boolean) = loadNext(0, helper)

        override fun onNewData(observable: Observable<List<String>>, isReload: Boolean, helper: PaginationHelper) {
            // A reload replaces the adapter's items, while any other page is appended; the empty
            // error handler keeps a failed load from reaching RxJava's global error handler.
            observable.subscribe({ if (isReload) adapter.setItems(it) else adapter.appendItems(it) }, {})
        }
    }

    private val adapter = Rows()
    private val view = RecyclerPaginatedView(RuntimeEnvironment.getApplication()).apply { setAdapter(adapter) }

    private fun layOut() {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 100, 1000)
    }

    private fun bind(source: Source) = PaginationHelperExt.build(
        PaginationHelper.createWithOffset(source).setPageSize(20).setLoadingOffset(2), view
    ).also { layOut() }

    @Test
    fun loadsTheFirstPageThenTheNextAtTheEndAndReloads() {
        val source = Source((1..45).map { "row $it" }, adapter)
        val helper = bind(source)
        assertEquals(20, adapter.itemCount)
        assertEquals(View.VISIBLE, view.recyclerView.visibility)

        // Each 2000-pixel scroll reaches the end of the rows loaded so far, and the layout in
        // between lets the new page be laid out before the next scroll.
        view.recyclerView.scrollBy(0, 2000)
        layOut()
        view.recyclerView.scrollBy(0, 2000)
        layOut()
        view.recyclerView.scrollBy(0, 2000)
        assertEquals(listOf(0, 20, 40), source.offsets)
        assertEquals(45, adapter.itemCount)

        source.server = listOf("fresh")
        // The reload replaces all 45 rows with the single new one.
        helper.reload()
        assertEquals(listOf("fresh"), adapter.items())
    }

    @Test
    fun pagesByCursorUntilThePageGivesNone() {
        val cursors = ArrayList<String?>()
        val provider = object : PaginationHelper.PagedDataProvider<List<String>> {
            override fun reload(helper: PaginationHelper, isFirstLoad: Boolean) = loadNextPage("first", helper)

            override fun loadNextPage(from: String?, helper: PaginationHelper): Observable<List<String>> {
                cursors.add(from)
                return Observable.just((1..20).map { "$from $it" })
            }

            override fun subscribeToLoad(request: Observable<List<String>>, isFirst: Boolean, helper: PaginationHelper) {
                // After the first page the next cursor is "second", and after any other page it is
                // null, which ends the paging.
                request.subscribe { adapter.appendItems(it); helper.setNextFrom(if (isFirst) "second" else null) }
            }
        }
        PaginationHelperExt.build(PaginationHelper.createWithListener(provider), view)
        layOut()
        repeat(3) {
            view.recyclerView.scrollBy(0, 2000)
            layOut()
        }
        // Three scrolls bring only one more request, because the second page set no cursor; two
        // pages of 20 give 40 rows.
        assertEquals(listOf("first", "second"), cursors)
        assertEquals(40, adapter.itemCount)
    }

    @Test
    fun showsTheEmptyState() {
        bind(Source(emptyList(), adapter))
        assertEquals(View.VISIBLE, view.emptyView.visibility)
        assertEquals(View.GONE, view.recyclerView.visibility)
    }

    @Test
    fun anAnswerWithNoPageShowsTheEmptyState() {
        // Observable.empty completes without emitting a page.
        bind(Source(listOf("a"), adapter).apply { answer = Observable.empty() })
        assertEquals(View.VISIBLE, view.emptyView.visibility)
    }

    @Test
    fun aPageOfTheLoadBeforeAReloadIsDroppedWhenItComesLate() {
        val late = PublishSubject.create<List<String>>()
        val source = Source(listOf("fresh"), adapter).apply { answer = late }
        val helper = bind(source)
        // The first load is left waiting on late; the reload then gets a fresh answer, and the
        // page that late emits afterwards must not replace it.
        source.answer = null
        helper.reload()
        late.onNext(listOf("stale"))
        assertEquals(listOf("fresh"), adapter.items())
    }

    @Test
    fun showsTheErrorAndRetriesOnTap() {
        val source = Source(listOf("a", "b"), adapter).apply { failing = true }
        bind(source)
        assertEquals(View.VISIBLE, view.errorView.visibility)

        // While failing, the error view stands in for the list; tapping it runs the load again,
        // and now the load succeeds.
        source.failing = false
        view.errorView.performClick()
        assertEquals(View.GONE, view.errorView.visibility)
        assertEquals(listOf("a", "b"), adapter.items())
    }
}
