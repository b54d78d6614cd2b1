/*
 * Base fragment that shows a paginated, linear list of documents. The DocumentsListAdapter is
 * created in onCreate and attached to a new RecyclerPaginatedView in each onCreateView. Subclasses
 * fill and query the list through protected wrappers, and each wrapper does nothing until the
 * adapter exists. A click opens a document after DocumentsUtils.checkDocument passes. A long click
 * on a document the user may manage offers open or delete. Delete asks for confirmation, calls the
 * docs delete API, then removes the item, lowers the count and broadcasts the deletion.
 */
package com.vk.documents.list

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.base.ApiExt
import com.vk.api.base.Document
import com.vk.api.docs.DocsDelete
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.bridges.AuthBridge
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.extensions.wrapProgress
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.KeyboardUtils
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.RecyclerPaginatedView
import com.vtosters.lite.R
import com.vtosters.lite.data.Groups
import com.vtosters.lite.fragments.p2.DocumentClickListener
import com.vtosters.lite.fragments.p2.DocumentStatListener
import io.reactivex.functions.Consumer

abstract class DocumentsListFragment : BaseFragment(), DocumentClickListener,
    DocumentStatListener {
    private var adapter: DocumentsListAdapter? = null
    private var paginatedView: RecyclerPaginatedView? = null
    /**
     * Hides the soft keyboard as soon as the user starts dragging the list; all other scroll
     * states are ignored.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    activity?.let { KeyboardUtils.hideKeyboard(it) }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is created once per fragment instance, so it keeps its items when the view
        // is destroyed and recreated. The fragment serves as both its click listener and its stat
        // listener.
        adapter = DocumentsListAdapter(this, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A fresh view is built on every view creation but is given the same adapter, so items
        // already loaded show up again.
        val paginatedView = RecyclerPaginatedView(activity)
        paginatedView.configureLayout(AbstractPaginatedView.LayoutType.LINEAR).build()
        paginatedView.setAdapter(adapter)
        paginatedView.recyclerView.addOnScrollListener(scrollListener)
        this.paginatedView = paginatedView
        return paginatedView
    }

    override fun onDestroyView() {
        // Releases the destroyed view; getPaginatedView returns null until the next onCreateView.
        paginatedView = null
        super.onDestroyView()
    }

    /**
     * Row count of the adapter, which is separate from the document total kept by
     * setDocumentCount; both return 0 before onCreate.
     */
    protected fun getItemCount() = adapter?.itemCount ?: 0

    protected fun getDocumentCount() = adapter?.getDocumentCount() ?: 0

    protected fun getDocuments() = adapter?.getItems().orEmpty()

    protected fun getPaginatedView() = paginatedView

    /**
     * Linear scan that returns the first index whose id matches. It returns -1 when there is no
     * match or no adapter, and null entries never match.
     */
    protected fun indexOfDocumentId(documentId: Int): Int {
        adapter?.getItems()?.forEachIndexed { index, document ->
            if (documentId == document?.id) {
                return index
            }
        }
        return -1
    }

    protected fun removeItemAt(index: Int) {
        adapter?.removeItemAt(index)
    }

    protected fun setDocumentCount(count: Int) {
        adapter?.setDocumentCount(count)
    }

    protected fun setItems(items: List<Document>) {
        adapter?.setItems(items)
    }

    /**
     * Resets the items, sets the total to 0 and stops the loading indicator; open so subclasses
     * can reset their own state as well.
     */
    protected open fun clear() {
        adapter?.clear()
        setDocumentCount(0)
        setLoading(false)
    }

    protected fun addItems(items: List<Document>) {
        adapter?.addItems(items)
    }

    protected fun setSearchMode(searchMode: Boolean) {
        adapter?.setSearchMode(searchMode)
    }

    protected fun getListPageSize() = 50

    protected fun setLoading(isLoading: Boolean) {
        adapter?.setLoading(isLoading)
    }

    override fun onDocumentClick(document: Document?) {
        document?.let { doc ->
            DocumentsUtils.checkDocument(doc, activity ?: throw NullPointerException()) {
                // Needs the fragment to be attached; a null activity throws NullPointerException
                // here and in the check above.
                DocumentsUtils.openDocument(doc, activity ?: throw NullPointerException())?.let(::addDisposable)
            }
        }
    }

    override fun onDocumentLongClick(document: Document?): Boolean {
        // A null document gives owner 0, but the document != null check below still rejects it.
        // Because && binds tighter than ||, the group-admin check applies only to negative ids;
        // for example, owner -42 looks up Groups.isGroupAdmin(42).
        val ownerId = document?.ownerId ?: 0
        // Only documents of the current user or of a group the user manages can be managed here
        if ((AuthBridge.get().getUserId() == ownerId
                || ownerId == 0
                || ownerId < 0
                && Groups.isGroupAdmin(-ownerId))
            && document != null
        ) {
            // Returns true only when the menu was actually shown; a detached fragment falls
            // through to false.
            activity?.let { activity ->
                VkAlertDialog.Builder(activity).apply {
                    val openItem = getString(R.string.open)
                    val deleteItem = getString(R.string.delete)
                    // The which index follows the array order: 0 is open and 1 is delete.
                    setItems(arrayOf(openItem, deleteItem)) { _, which ->
                        when (which) {
                            // Looks up the fragment's activity again at click time instead of
                            // reusing the captured one.
                            0 -> this@DocumentsListFragment.activity?.let { activity ->
                                DocumentsUtils.openDocument(document, activity)?.let(::addDisposable)
                            }
                            1 -> showDeleteConfirmDialog(document)
                        }
                    }
                    show()
                }
                return true
            }
        }
        return false
    }

    /**
     * Positive-button handler of the confirmation dialog; it passes the captured document to
     * deleteDocument.
     */
    private class DeleteConfirmListener internal constructor(
        private val fragment: DocumentsListFragment,
        private val document: Document
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            fragment.deleteDocument(document)
        }
    }

    companion object

    /**
     * Shows no dialog, and so never deletes, while the fragment is detached.
     */
    private fun showDeleteConfirmDialog(document: Document) {
        activity?.let {
            VkAlertDialog.Builder(it).apply {
                setTitle(R.string.confirm)
                setMessage(R.string.doc_confirm_delete)
                setPositiveButton(2131891443, DeleteConfirmListener(this@DocumentsListFragment, document))
                setNegativeButton(2131888452, null)
                show()
            }
        }
    }

    private fun sendDeletedBroadcast(document: Document) {
        val activity = activity
        if (activity != null) {
            // Broadcasts the deleted document's id and type so other components can drop it;
            // nothing is sent once the fragment is detached.
            val intent = Intent("com.vk.documents.DELETED")
            intent.putExtra("id", document.id)
            intent.putExtra("type", document.type)
            activity.sendBroadcast(intent)
        }
    }

    private fun deleteDocument(document: Document) {
        // The request shows a progress indicator on the activity, and its subscription is
        // registered through addDisposable.
        val subscription = DocsDelete(document.ownerId, document.id).toUiObservable()
            .wrapProgress(activity)
            .subscribe(
                Consumer<Boolean> {
                    // The Boolean result is not inspected. The count is lowered only while it is
                    // positive, so 5 becomes 4 and 0 stays 0.
                    adapter?.removeItem(document)
                    if (getDocumentCount() > 0) {
                        setDocumentCount(getDocumentCount() - 1)
                    }
                    sendDeletedBroadcast(document)
                },
                Consumer<Throwable> { throwable ->
                    if (throwable is VKApiExecutionException) {
                        ApiExt.showError(throwable, activity)
                    }
                }
            )
        addDisposable(subscription)
    }
}
