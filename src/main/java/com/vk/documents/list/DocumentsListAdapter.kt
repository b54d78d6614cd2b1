/*
 * Keeps documents in its own list and lays out the rows as an optional header, then the documents,
 * then an optional loading row. Every setter calls notifyDataSetChanged, so each change redraws
 * the whole list. Positions from RecyclerView are shifted by the header count before they index
 * the items.
 */
package com.vk.documents.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.base.Document
import com.vk.core.formatters.FileSizeFormatter
import com.vtosters.lite.R
import com.vtosters.lite.fragments.p2.DocumentClickListener
import com.vtosters.lite.fragments.p2.DocumentStatListener
import java.util.Locale

/**
 * Rows of documents, under a "found" count in search mode and over a loading row while a page loads.
 */
class DocumentsListAdapter(
    private val clickListener: DocumentClickListener,
    private val statListener: DocumentStatListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<Document>()
    private var documentCount = 0
    private var loading = false
    private var searchMode = false

    /**
     * The found-count header appears only in search mode with a count above zero; for example, a
     * search with 5 found makes position 0 the header.
     */
    private val headerCount get() = if (searchMode && documentCount > 0) 1 else 0

    /**
     * Returns the backing list itself, so it reflects later changes.
     */
    fun getItems(): List<Document> = items

    fun getDocumentCount() = documentCount

    fun setDocumentCount(count: Int) {
        documentCount = count
        notifyDataSetChanged()
    }

    fun setSearchMode(searchMode: Boolean) {
        this.searchMode = searchMode
        notifyDataSetChanged()
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        notifyDataSetChanged()
    }

    fun setItems(documents: List<Document>) {
        items.clear()
        items.addAll(documents)
        notifyDataSetChanged()
    }

    fun addItems(documents: List<Document>) {
        items.addAll(documents)
        notifyDataSetChanged()
    }

    fun removeItemAt(index: Int) {
        items.removeAt(index)
        notifyDataSetChanged()
    }

    fun removeItem(document: Document) {
        // Both the id and the owner must match; a document that isn't in the list is ignored.
        val index = items.indexOfFirst { it.id == document.id && it.ownerId == document.ownerId }
        if (index >= 0) removeItemAt(index)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Example: in search mode with 5 found, 3 loaded and a page loading, there are 1 + 3 + 1 = 5
     * rows.
     */
    override fun getItemCount() = headerCount + items.size + if (loading) 1 else 0

    override fun getItemViewType(position: Int) = when {
        position < headerCount -> TYPE_HEADER
        // Any position past the header and the documents is the loading row, which exists only
        // while loading.
        position - headerCount < items.size -> TYPE_DOCUMENT
        else -> TYPE_LOADING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_DOCUMENT -> DocumentHolder(LayoutInflater.from(parent.context).inflate(R.layout.documents_list_item, parent, false))
        TYPE_HEADER -> object : RecyclerView.ViewHolder(TextView(parent.context).apply {
            // 16dp is turned into pixels by the screen density, with half of that above and below.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
        }) {}
        else -> object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // DocumentHolder gets its index in items, not the adapter position. Other holders get the
        // found text only if their view is a TextView, so the ProgressBar row is left as it is.
        when (holder) {
            is DocumentHolder -> holder.bind(items[position - headerCount], position - headerCount)
            else -> (holder.itemView as? TextView)?.text =
                holder.itemView.resources.getQuantityString(R.plurals.documents_found, documentCount, documentCount)
        }
    }

    private inner class DocumentHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val extension: TextView = view.findViewById(R.id.doc_ext)
        private val title: TextView = view.findViewById(R.id.doc_title)
        private val subtitle: TextView = view.findViewById(R.id.doc_subtitle)

        /**
         * Listeners are set again on each bind, so a recycled row acts on the document it now
         * shows; index goes to the stat listener with the document.
         */
        fun bind(document: Document, index: Int) {
            extension.text = document.ext.uppercase(Locale.ROOT)
            title.text = document.title
            subtitle.text = FileSizeFormatter.format(document.size)
            itemView.setOnClickListener {
                statListener.onItemClick(document, index)
                clickListener.onDocumentClick(document)
            }
            // The value returned by onDocumentLongClick decides whether the long press is
            // consumed.
            itemView.setOnLongClickListener { clickListener.onDocumentLongClick(document) }
        }
    }

    /**
     * View-type ids shared by getItemViewType and onCreateViewHolder; any type other than the
     * header or a document builds the loading row.
     */
    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_DOCUMENT = 1
        const val TYPE_LOADING = 2
    }
}
