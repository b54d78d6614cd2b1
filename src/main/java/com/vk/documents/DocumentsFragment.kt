/*
 * Builds its screen in code: a toolbar with search and refresh, a row of tabs, and a container
 * that holds one TypedDocumentsListFragment per type, found by its tag. Switching tabs detaches
 * the current list and then attaches or adds the list tagged for the chosen type, so each list
 * keeps its state. Tabs other than All arrive later from the DocsGetTypes request. A broadcast
 * receiver, registered for the fragment's whole life, passes each deletion to every list that
 * already exists.
 */
package com.vk.documents

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import com.vk.bridges.AuthBridge
import com.vk.core.fragments.BaseFragment
import com.vtosters.lite.R
import com.vtosters.lite.api.execute.DocsGetTypes

/**
 * The user's documents: a tab of all of them and one for each type the user has, with search.
 * A document deleted in any list is removed from the others.
 */
class DocumentsFragment : BaseFragment() {

    /**
     * Read again at each use rather than stored.
     */
    private val ownerId get() = AuthBridge.get().getUserId()
    private var tabs: TabLayout? = null

    /**
     * Looks up each known type's list by its tag and skips lists that were never created. An
     * intent without an id gives 0, which is still passed to removeDocument.
     */
    private val deletedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val documentId = intent.getIntExtra("id", 0)
            DocsGetTypes.Type.values().forEach {
                (childFragmentManager.findFragmentByTag("type${it.id}") as? TypedDocumentsListFragment)?.removeDocument(documentId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter("com.vk.documents.DELETED")
        // From API 33 a runtime receiver must state whether it is exported; this one is not, so
        // other apps can't send it this action.
        if (Build.VERSION.SDK_INT >= 33) {
            requireContext().registerReceiver(deletedReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            requireContext().registerReceiver(deletedReceiver, filter)
        }
    }

    override fun onDestroy() {
        // Matches the registration in onCreate; the receiver lives across view recreation.
        requireContext().unregisterReceiver(deletedReceiver)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val toolbar = Toolbar(context).apply {
            setTitle(R.string.shell_documents)
            menu.add(0, R.id.documents_search, 0, R.string.docs_search_title).setOnMenuItemClickListener {
                SearchDocumentsListFragment.Builder().setOwnerId(ownerId).open(activity)
            }
            menu.add(0, R.id.documents_refresh, 0, R.string.documents_refresh).setOnMenuItemClickListener {
                (childFragmentManager.findFragmentById(R.id.documents_list) as? TypedDocumentsListFragment)?.refresh()
                true
            }
        }
        val tabs = TabLayout(context).apply {
            tabMode = TabLayout.MODE_SCROLLABLE
            // Each tab's tag holds the type id that showType reads back; the cast in onTabSelected
            // needs every tab to be tagged with an Int.
            addTab(newTab().setText(R.string.documents_all).setTag(DocsGetTypes.Type.ALL.id))
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) = showType(tab.tag as Int)
                override fun onTabUnselected(tab: TabLayout.Tab) = Unit
                override fun onTabReselected(tab: TabLayout.Tab) = Unit
            })
        }
        // Kept so the types request can add tabs later; set to null in onDestroyView, so an answer
        // that arrives after that adds nothing.
        this.tabs = tabs
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(tabs)
            // -1 is MATCH_PARENT; a height of 0 with weight 1 makes the list fill the space the
            // toolbar and tabs leave.
            addView(FrameLayout(context).apply { id = R.id.documents_list }, LinearLayout.LayoutParams(-1, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child manager restores the list that was shown, so All is added
        // only when the container is empty.
        if (childFragmentManager.findFragmentById(R.id.documents_list) == null) showType(DocsGetTypes.Type.ALL.id)
        addDisposable(DocsGetTypes(ownerId).toUiObservable().subscribe({ types ->
            val tabs = tabs ?: return@subscribe
            // All already has its tab and types with no documents get none; the tabs are added
            // unselected, so the current list stays.
            types.filter { it.count > 0 && it.id != DocsGetTypes.Type.ALL.id }.forEach {
                tabs.addTab(tabs.newTab().setText(it.name).setTag(it.id), false)
            }
        }, {}))
    }

    override fun onDestroyView() {
        tabs = null
        super.onDestroyView()
    }

    private fun showType(typeId: Int) {
        val tag = "type$typeId"
        val transaction = childFragmentManager.beginTransaction()
        // Detaching keeps the fragment in the manager under its tag, so later showType calls and
        // the receiver can still find it.
        childFragmentManager.findFragmentById(R.id.documents_list)?.let { transaction.detach(it) }
        val existing = childFragmentManager.findFragmentByTag(tag)
        if (existing != null) {
            transaction.attach(existing)
        } else {
            val builder = TypedDocumentsListFragment.TypedDocumentsBuilder().typeId(typeId).ownerId(ownerId)
            transaction.add(R.id.documents_list, TypedDocumentsListFragment().apply { arguments = Bundle(builder.args) }, tag)
        }
        // commitNow runs the change at once, so findFragmentById sees the new list right away, for
        // instance when refresh is tapped.
        transaction.commitNow()
    }
}
