package com.vk.core.fragments

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.vk.core.fragments.stack.FStack
import com.vk.core.fragments.stack.FStackGroup
import com.vk.core.serialize.Serializer
import com.vk.core.util.AppContextHolder
import com.vk.core.util.AppRecreate.ProcessPhoenix
import com.vk.core.util.ThreadUtils
import com.vk.core.util.state.AppStateCache
import com.vk.log.L
import java.util.LinkedList

/**
 * Controls directly activity's Support Fragment Manager.
 * Keeps a backstack made of several stacks using [FStack] and [FStackGroup].
 *
 * Architecture:
 * Class keep [FStackGroup] inside [FragmentNavigationControllerState].
 * [FStackGroup] is represented as queue of [FStack].
 * [FStack] is represented as stack of [FragmentEntry] and keeps Fragment classes and theirs params.
 *
 * On changing top fragment [FragmentNavigationController] delegates logic to [FStackGroup].
 *
 * In normal behavior only [FragmentNavigationControllerState.currentEntry] will be shown and others hide.
 * When we call "pop back stack" it reveals previous entry if any.
 *
 * To save state we just simply serialize [FragmentNavigationControllerState] object and restore it back.
 */
class FragmentNavigationController(

    /**
     * For adding and removing fragments.
     */
    private val manager: FragmentManagerImpl,

    entries: List<FragmentEntry>,

    /**
     * For notifying changes of active tab and of changing currently shown stack.
     */
    private val listener: FragmentNavigationListener,

    /**
     * [android.view.ViewGroup] id for adding Fragments into.
     */
    private val containerId: Int,

    ) : FragmentManagerBackStackBridge {

    companion object

    /**
     * State of whole class, wrapper on all entries in stacks.
     * Stores current fragment.
     */
    class FragmentNavigationControllerState : Serializer.StreamParcelableAdapter {

        /**
         * Infos of currently pending launch for result actions.
         */
        val launchForResultInfos: LinkedList<LaunchForResultInfo>

        /**
         * Contains shown stack.
         * Stack contains fragments in backstack.
         */
        val stackGroup: FStackGroup

        /**
         * Top [FStack] in [stackGroup] contains current fragment being shown.
         */
        var currentEntry: FragmentEntry?

        constructor(list: List<FragmentEntry>) {
            launchForResultInfos = LinkedList()
            stackGroup = FStackGroup(list)
            currentEntry = null
        }

        constructor(s: Serializer) {
            launchForResultInfos =
                LinkedList(s.readParcelableList<LaunchForResultInfo>(FragmentEntry::class.java.classLoader!!))
            stackGroup = s.readParcelable<FStackGroup>(FStackGroup::class.java.classLoader)!!
            currentEntry = s.readParcelable<FragmentEntry>(FragmentEntry::class.java.classLoader)
        }

        override fun writeToParcel(s: Serializer) {
            s.writeParcelableList<LaunchForResultInfo>(launchForResultInfos)
            s.writeParcelable<FStackGroup>(stackGroup)
            // currentEntry may be null, for example after its fragment was queued for removal.
            s.writeParcelable<FragmentEntry>(currentEntry)
        }

        companion object CREATOR : Serializer.Creator<FragmentNavigationControllerState>() {
            override fun newArray(size: Int): Array<FragmentNavigationControllerState?> {
                return arrayOfNulls(size)
            }

            override fun createFromSerializer(s: Serializer): FragmentNavigationControllerState {
                return FragmentNavigationControllerState(s)
            }
        }
    }

    /**
     * Info for fragment entries created via [showForResult].
     */
    class LaunchForResultInfo(
        val idFrom: String?,
        val idTo: String?,
        val requestCode: Int
    ) : Serializer.StreamParcelableAdapter() {

        override fun writeToParcel(s: Serializer) {
            s.writeString(idFrom)
            s.writeString(idTo)
            s.writeInt(requestCode)
        }

        /**
         * Value equality over both ids and the request code, so launchForResultInfos.remove drops
         * the first matching info.
         */
        override fun equals(other: Any?): Boolean {
            return this === other || (other is LaunchForResultInfo
                    && idFrom == other.idFrom
                    && idTo == other.idTo
                    && requestCode == other.requestCode)
        }

        override fun hashCode(): Int {
            var result = idFrom?.hashCode() ?: 0
            result = 31 * result + (idTo?.hashCode() ?: 0)
            result = 31 * result + requestCode
            return result
        }

        override fun toString(): String {
            return "LaunchForResultInfo(idFrom=$idFrom, idTo=$idTo, reqCode=$requestCode)"
        }

        companion object CREATOR : Serializer.Creator<LaunchForResultInfo>() {
            override fun newArray(size: Int): Array<LaunchForResultInfo?> {
                return arrayOfNulls(size)
            }

            override fun createFromSerializer(s: Serializer): LaunchForResultInfo {
                // Both ids are read with !!, so a stream that held a null id fails here although
                // the constructor accepts nulls.
                return LaunchForResultInfo(s.readString()!!, s.readString()!!, s.readInt())
            }
        }
    }

    /**
     * Whole navigation state; saved by [saveState] and restored by [restoreState]
     * using [Serializer] utility classes.
     */
    private var state: FragmentNavigationControllerState = FragmentNavigationControllerState(entries)

    /**
     * Action to run right after the current transaction is committed, see [runPendingAction].
     */
    private var pendingAction: (() -> Unit)? = null

    /**
     * Actions waiting to be executed in one transaction by [executeDeferredActions].
     * While it is not empty, navigation actions are queued here as well.
     */
    private val deferredActions = ArrayList<() -> Unit>()

    init {
        manager.setBackStackBridge(this)
    }

    /**
     * Shows already instantiated fragment (in case of tabs)
     * or creates new one and show it.
     * Updates current entry to point at newly shown fragment.
     */
    fun showFragment(entry: FragmentEntry) {
        enqueueOrRun {
            val stackChanged = state.stackGroup.activateStack(entry.getStackKey())

            state.stackGroup.push(entry)

            manager.beginTransaction()
            manager.setCustomAnimations(R.anim.fr_enter, R.anim.fr_exit)

            addOrShowFragment(entry)

            runPendingAction(manager)

            if (stackChanged) {
                listener.onCurrentScreenChanged(state.stackGroup.currentStack().getRoot().getFragmentClass())
            }
        }
    }

    /**
     * Shows top fragment of the stack made of [entry].
     *
     * If stack is already on top of the backstack it's cleared down to its root.
     * If [clearStackIfSelected] is `true` a selected stack is cleared as well.
     */
    fun showStackOrClearIfShowed(entry: FragmentEntry, clearStackIfSelected: Boolean = false) {
        enqueueOrRun {
            val oldStack = state.stackGroup.currentStack()
            val oldStackSize = oldStack.size()

            state.stackGroup.let {
                manager.beginTransaction()

                // Clearing happens only when the root of the stack already on top has the same
                // fragment class as entry; otherwise that stack is moved to the top by matching
                // root classes.
                if (it.currentStack().getRoot()?.getFragmentClass() == entry.getFragmentClass() && !it.currentStack().isEmpty()) {
                    // Pick stack, go to first fragment, clear all except it
                    val topStack = it.currentStack()
                    val currentEntry: FragmentEntry

                    // Clears down to the root; the root entry itself is kept, or pushed back below
                    // if the stack emptied.
                    clearStack(topStack, topStack.getRoot()!!)

                    if (topStack.isEmpty()) {
                        // Put the root entry back
                        topStack.push(topStack.getRoot())
                    }

                    currentEntry = topStack.peek()!!
                    addOrShowFragment(currentEntry)
                } else {
                    // Pick it, and select, and clear if asked
                    it.moveStackToTop(entry) { stackRoot, root ->
                        stackRoot.getFragmentClass() == root.getFragmentClass()
                    }

                    val topStack = it.currentStack()

                    if (clearStackIfSelected) {
                        clearStack(topStack, entry)
                    }

                    if (topStack.isEmpty()) {
                        // Put the root entry back
                        val removedEntry = topStack.getRoot()!!
                        topStack.push(removedEntry)
                    }
                    val currentEntry: FragmentEntry = topStack.peek()!!
                    addOrShowFragment(currentEntry)
                }
            }

            runPendingAction(manager)

            val currentStack = state.stackGroup.currentStack()
            val toEntry = currentStack.getRoot()

            // The stack-change callback fires only if another stack became current and the old one
            // was not empty; it animates when sizes differ and reverses when the new stack holds
            // only its root.
            notifyListener(toEntry?.getFragmentClass(), oldStack !== currentStack, oldStackSize, currentStack.size())
        }
    }

    private fun clearStack(stack: FStack, currentEntry: FragmentEntry) {
        enqueueOrRun {
            // Pops entries above currentEntry; if currentEntry is not in the stack, the stack is
            // emptied and callers push the root back.
            while (!stack.isEmpty() && stack.peek() != currentEntry) {
                removeAndReturnResult(stack.peek())
                stack.pop()
            }
        }
    }

    private fun notifyListener(
        currentScreenClass: Class<out FragmentImpl>?,
        top: Boolean,
        oldStackSize: Int,
        currentStackSize: Int
    ) {
        listener.onCurrentScreenChanged(currentScreenClass)

        if (top && oldStackSize > 0) {
            val shouldAnimate = oldStackSize != currentStackSize
            val reverseAnimation = currentStackSize == 1

            listener.onStackChanged(currentScreenClass, shouldAnimate, reverseAnimation)
        }
    }

    /**
     * Shows the fragment found by [entryExtractor] together with its stack, merging the arguments of [entry] into it.
     * With [clearBackstack] the entries above it are removed, otherwise it is moved to the top of its stack.
     * If no such fragment is found, [entry] is simply shown.
     */
    fun showAndReorder(
        entry: FragmentEntry,
        clearBackstack: Boolean,
        entryExtractor: (Fragment) -> Boolean,
        newIntentAction: (FragmentImpl) -> Unit,
    ) {
        enqueueOrRun {
            val oldStack = state.stackGroup.currentStack()
            val oldStackSize = oldStack.size()

            val currentEntry = findFragmentByPredicate(entryExtractor)?.getFragmentEntry()
            // извлекаем стек целиком
            val topStack = state.stackGroup.findStack(currentEntry)
            // If no live fragment matches, or its stack can't be found, it falls back to showing
            // entry as a new fragment.
            if (currentEntry == null || topStack == null || topStack.getRoot() == null) {
                showFragment(entry)
                return@enqueueOrRun
            }

            // объединяем аргументы нового и старого Entry-а
            currentEntry.getArgs().putAll(entry.getArgs())
            state.stackGroup.moveStackToTop(topStack.getRoot()) { stackRoot, root -> stackRoot == root }

            if (clearBackstack) {
                // With clearBackstack, entries above the found one leave the stack group and their
                // fragments are removed in a separate committed transaction before the bulk one
                // starts.
                removeEntriesFromManager(manager, state.stackGroup.clearTop(currentEntry))
            } else {
                state.stackGroup.bringToTop(currentEntry)
            }
            manager.beginTransaction() // Start bulk transaction.
            val currentFragment = addOrShowFragment(currentEntry)
            runPendingAction(manager)
            newIntentAction(currentFragment!!)

            val newStack = state.stackGroup.findStack(currentEntry)

            // The listener is notified only when the found entry's stack root differs from the
            // root of the stack that was current before the reorder.
            if (oldStack.getRoot() != newStack?.getRoot()) {
                val currentStack = state.stackGroup.currentStack()
                val currentStackSize = currentStack.size()
                val currentToEntry = currentStack.getRoot()

                notifyListener(
                    currentToEntry?.getFragmentClass(),
                    oldStack !== currentStack, oldStackSize, currentStackSize
                )
            }
        }
    }

    /**
     * Removes fragment [impl] from the backstack.
     * If it is the current one, the backstack is popped; otherwise its entry and pending result info are dropped.
     */
    override fun removeFromBackStack(impl: FragmentImpl) {
        enqueueOrRun {
            // Only the current entry is popped normally; any other entry is removed silently, with
            // no result delivered, and its launch info for it as target is dropped.
            val isTopFragment = state.currentEntry == impl.getFragmentEntry()
            if (isTopFragment) {
                popBackStack()
            } else {
                impl.getFragmentEntry()?.let { currentEntry ->
                    state.launchForResultInfos.firstOrNull {
                        it.idTo == currentEntry.id
                    }?.let { info ->
                        state.launchForResultInfos.remove(info)
                    }
                    removeAndReturnResult(currentEntry)
                    state.stackGroup.remove(currentEntry)
                    state.stackGroup.removeEmptyStacks()
                    // Flushes the queued removal at once, since no later transaction would run it.
                    executeDeferredActions()
                }
            }
        }
    }

    fun showForResult(
        from: FragmentImpl,
        entry: FragmentEntry,
        requestCode: Int,
    ) {
        enqueueOrRun {
            val stackChanged = state.stackGroup.activateStack(entry.getStackKey())

            state.stackGroup.push(entry)

            manager.beginTransaction()

            addOrShowFragment(entry)!!.setLaunchedForResult(true)

            runPendingAction(manager)

            // The launcher id is recorded only if from has an entry id; otherwise the result is
            // never delivered.
            FragmentEntry.entryIdOf(from)?.let { id ->
                state.launchForResultInfos.add(LaunchForResultInfo(id, entry.id, requestCode))
            }

            if (stackChanged) {
                listener.onCurrentScreenChanged(state.stackGroup.currentStack().getRoot().getFragmentClass())
            }
        }
    }

    /**
     * Removing current backstack entry and shows previous one if any.
     * Delivers the result to the fragment that launched the removed one for result.
     *
     * @return true if have to consume backpress, false otherwise.
     */
    fun popBackStack(forceRemoveRoot: Boolean = false): Boolean {
        val oldStack = state.stackGroup.currentStack()
        val oldStackSize = oldStack.size()

        // Pending deferred actions are executed first and consume the back press.
        if (!deferredActions.isEmpty()) {
            executeDeferredActions()
            return true
        }

        val stackGroupSize = state.stackGroup.count()
        // The root stack is kept unless forceRemoveRoot is set: with one stack the press is not
        // consumed and false is returned, so the caller can handle it.
        return if (stackGroupSize > 1 || (forceRemoveRoot && stackGroupSize == 1)) {
            // Start bulk transaction.
            manager.beginTransaction()

            // Take entry off the current stack.
            val fromEntry = state.stackGroup.currentStack().pop()

            // The result is read before removeEmptyStacks, while the removed fragment is still
            // found by its tag; its removal itself is only queued.
            val resultData = removeAndReturnResult(fromEntry)
            state.stackGroup.removeEmptyStacks()
            // Select top entry.
            val toEntry = state.stackGroup.currentStack().peek()

            // A null toEntry means the stack group became empty: queued removals are flushed, the
            // listener is told no screen is shown, and the press is still consumed.
            if (toEntry != null) {
                val toFragment = addOrShowFragment(toEntry, fromEntry)
                val currentStack = state.stackGroup.currentStack()
                val currentStackSize = currentStack.size()
                val currentToEntry = currentStack.getRoot()
                notifyListener(
                    currentToEntry?.getFragmentClass(),
                    oldStack !== currentStack,
                    oldStackSize,
                    currentStackSize
                )

                runPendingAction(manager)

                // find fragment with launch for result info
                val info =
                    state.launchForResultInfos.firstOrNull { it.idTo == fromEntry?.id }
                if (info != null) {
                    // Notify about result delivery
                    if (resultData != null) {
                        // The launcher is looked up first in this manager, then in the navigation
                        // manager of the revealed fragment, then in its child managers; if none
                        // has it, the result is dropped but the info is still removed.
                        val foundInBackStack = manager.findFragmentByTag(info.idFrom)
                        val foundInSelectedTabInBackStack: Fragment? = foundInBackStack
                            ?: (toFragment!!.getNavigationManager().findFragmentByTag(info.idFrom) as Fragment?)
                        val foundInNotSelectedTab = foundInSelectedTabInBackStack
                            ?: toFragment!!.getNavigationManager().getChildManagers()
                                .firstNotNullOfOrNull { it.findFragmentByTag(info.idFrom) }
                        val fragmentToNotifyMaybeNull = foundInNotSelectedTab
                        fragmentToNotifyMaybeNull?.onActivityResult(
                            info.requestCode,
                            resultData.resultCode,
                            resultData.data
                        )
                        state.launchForResultInfos.remove(info)
                    }
                }

                return true
            } else {
                executeDeferredActions()
                listener.onCurrentScreenChanged(null)
                runPendingAction(manager)
                return true
            }
        } else {
            // False if it was performed in lowest level in backstack
            false
        }
    }

    /**
     * Returns fragment to interact.
     */
    fun getCurrentFragment() = state.currentEntry?.let {
        manager.findFragmentByTag(it.id)
    }

    fun getFragmentClassForStack(current: FragmentImpl): Class<out FragmentImpl>? {
        val stack: FStack? = state.stackGroup.findStack(current.getFragmentEntry())
        val firstEntry = stack?.getRoot()
        val size = stack?.size() ?: 0
        // The stack root's class is returned only when the stack has more than one entry or
        // current is itself of the root's class.
        return if (size > 1 || current.javaClass == firstEntry?.getFragmentClass()) {
            firstEntry?.getFragmentClass()
        } else {
            null
        }
    }

    fun getTopFragmentClass(current: FragmentImpl): Class<out FragmentImpl>? {
        val stack: FStack? = state.stackGroup.findStack(current.getFragmentEntry())
        val topEntry = stack?.peek()
        return topEntry?.getFragmentClass()
    }

    fun isRootFragment(current: FragmentImpl): Boolean {
        val stack: FStack? = state.stackGroup.findStack(current.getFragmentEntry())
        // True only for a one-entry stack whose single entry has current's class.
        return stack?.size() == 1
                && stack.peek()?.getFragmentClass() == current.javaClass
    }

    fun isFirstInStack(current: FragmentImpl): Boolean {
        val stack: FStack? = state.stackGroup.findStack(current.getFragmentEntry())
        val topEntry = stack?.getRoot()
        // Also true when current's stack can't be found or has no root.
        return current.getFragmentEntry() == topEntry || topEntry == null
    }

    /**
     * Number of entries counted by the shown [FStackGroup].
     */
    override fun getStackCount(): Int {
        return state.stackGroup.count()
    }

    /**
     * Finds first existing fragment of class [clazz] in current stack group.
     */
    fun findFragmentByClass(clazz: Class<out FragmentImpl>) = LinkedList<FragmentEntry>().let {
        var result: FragmentImpl? = null
        state.stackGroup.collectEntries(it)
        for (entry in it) {
            if (entry.getFragmentClass() != clazz) continue
            // Entries whose fragment isn't found in the manager are skipped; the first live
            // fragment of that exact class wins.
            result = entry.findFragment(manager) ?: continue
            return@let result
        }
        return@let result
    }

    /**
     * Restores state saved by [saveState]; restarts the app if it can't be restored.
     */
    fun restoreState(bundle: Bundle) {
        val restored = AppStateCache.restore(
            bundle,
            "_fragment_navigation_controller_key_state",
            FragmentNavigationControllerState::class.java
        )
        // Without restorable state the fragments in the manager can't be matched to entries, so
        // the process is restarted instead.
        if (restored == null) {
            L.e("can't restore fragment state!")
            ProcessPhoenix.restart(AppContextHolder.context)
            return
        }
        state = restored
    }

    fun saveState(bundle: Bundle) {
        AppStateCache.save(bundle, "_fragment_navigation_controller_key_state", state)
    }

    /**
     * Save new fragment to backstack and either hide container controller fragments or shows new.
     */
    private fun addOrShowFragment(
        to: FragmentEntry,
        from: FragmentEntry? = null,
    ): FragmentImpl? {
        val hideCurrentFragment: FragmentImpl? = if (from != null) {
            manager.findFragmentByTag(from.id)
        } else {
            // Fragment of the previous current entry, if another entry is shown.
            if (to != state.currentEntry) {
                state.currentEntry?.id?.let { manager.findFragmentByTag(it) }
            } else {
                null
            }
        }

        var addOrShowFragment: FragmentImpl? = manager.findFragmentByTag(to.id)
        // Hide current fragment before add/show new if any.
        if (to.shouldHidePrevious() && addOrShowFragment?.getFragmentEntry() != state.currentEntry) {
            hideFragment(state.currentEntry)
        }

        // On pop (from given) the removed fragment's menu is left as is, since it is going away.
        val remove = from == null

        if (addOrShowFragment == null) {
            addOrShowFragment = to.createFragment()
            manager.add(containerId, addOrShowFragment, to.id)
        } else {
            manager.show(addOrShowFragment)
        }

        // currentEntry always ends as the entry passed in, even when its fragment already existed
        // and was only shown.
        state.currentEntry = to

        val shownFragment = addOrShowFragment
        // Menu visibility is switched only after commit. The previous fragment loses its menu only
        // on forward navigation (from == null) and only if it is not the fragment now shown.
        pendingAction = {
            // Once committed, only the shown fragment keeps its menu.
            if (remove && hideCurrentFragment != null && hideCurrentFragment !== shownFragment) {
                hideCurrentFragment.setMenuVisibility(false)
            }
            shownFragment?.setMenuVisibility(true)
        }

        return addOrShowFragment
    }

    /**
     * Finds the first fragment of the manager matching [predicate].
     */
    private fun findFragmentByPredicate(predicate: (Fragment) -> Boolean): FragmentImpl? {
        return manager
            .original()
            .fragments
            .firstOrNull(predicate) as? FragmentImpl
    }

    private fun runPendingAction(m: FragmentManagerImpl) {
        // Queued hides and removals join the open transaction; commit first so the menu
        // visibility changes apply to fragments that are already added or shown.
        executeDeferredActions()
        m.commitTransaction()
        pendingAction?.invoke()
        pendingAction = null
    }

    private fun removeEntriesFromManager(m: FragmentManagerImpl, entries: List<FragmentEntry>) {
        m.beginTransaction()
        entries.forEach {
            m.findFragmentByTag(it.id)?.let { f -> m.remove(f) }
        }
        m.commitTransaction()
    }

    private class ResultData(val resultCode: Int, val data: Intent?)

    /**
     * Runs [action] in place, or queues it while deferred actions are pending.
     */
    private fun enqueueOrRun(action: () -> Unit) {
        ThreadUtils.assertMainThread()

        /**
         * While any deferred action is pending, navigation calls are queued behind it so they see
         * the state those actions leave, and run in the same bulk transaction as the pending hides
         * and removals.
         */
        if (deferredActions.isNotEmpty()) {
            deferredActions.add(action)
        } else {
            action.invoke()
        }
    }

    /**
     * Queues hiding of the fragment of [hide] until deferred actions are executed.
     */
    private fun hideFragment(hide: FragmentEntry?): FragmentImpl? {
        if (hide == null) return null
        val fragment: FragmentImpl = manager.findFragmentByTag(hide.id) ?: return null
        // Hiding the current entry clears currentEntry so later lookups do not treat a hidden
        // fragment as current.
        if (hide == state.currentEntry) {
            state.currentEntry = null
        }
        deferredActions.add {
            manager.hide(fragment)
        }
        return fragment
    }

    /**
     * Queues removal of the fragment of [hide] and returns its result.
     */
    private fun removeAndReturnResult(hide: FragmentEntry?): ResultData? {
        if (hide == null) return null
        val fragment = manager.findFragmentByTag(hide.id) ?: return null
        // Same rule as hideFragment: an entry queued for removal is no longer current.
        if (hide == state.currentEntry) {
            state.currentEntry = null
        }

        deferredActions.add {
            manager.remove(fragment)
        }

        // The result code and data are read now, before the queued removal runs.
        return ResultData(fragment.getResultCode(), fragment.getResultData())
    }

    /**
     * Evaluates all delayed actions in one transaction.
     */
    private fun executeDeferredActions() {
        if (deferredActions.isEmpty()) return

        manager.beginTransaction()

        // Copy and clear before running, so that enqueueOrRun calls made by an action run in place
        // instead of being queued into the list being iterated; all queued hides and removals then
        // land in one transaction.
        val actionsCopy = ArrayList(deferredActions)
        deferredActions.clear()
        for (action in actionsCopy) {
            action.invoke()
        }
        manager.commitTransaction()
    }
}
