/*
 * Shows a list of user items in a RecyclerView, with each row drawing an avatar, a name, a
 * notification count and either a selection marker or a delete button. setUsers replaces the list
 * and the selected position, updateUser swaps in one item, and setDeleteMode and setLocked flip
 * flags that every row reads on its next bind. A row tap runs a lambda built in
 * onCreateViewHolder, which maps the row's user back to a position with indexOfUser and passes the
 * whole list and that position to the owner's callbacks.
 */
package com.vk.auth.init.exchange

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.R
import com.vk.auth.main.AuthUiManager
import com.vk.auth.ui.AuthExchangeUserControlView
import com.vk.auth.utils.AuthUtils

class UsersAdapter(
    private val authUiManager: AuthUiManager,
    private val onUserSelected: (List<UserItem>, Int) -> Unit,
    private val onUserDeleted: (List<UserItem>, Int) -> Unit
) : RecyclerView.Adapter<UsersAdapter.UserViewHolder>() {

    private val items = ArrayList<UserItem>()
    /**
     * Holds -1 for no selection; setUsers stores whatever index it is given without a range check.
     */
    private var selectedIndex: Int = -1
    private var locked: Boolean = false
    private var deleteMode: Boolean = false

    class UserViewHolder(
        parent: ViewGroup,
        authUiManager: AuthUiManager,
        private val onUserClick: (UserItem) -> Unit,
        private val onDeleteClick: (UserItem) -> Unit
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.vk_auth_exchange_user_item, parent, false)
    ) {

        private val userControl: AuthExchangeUserControlView = itemView.findViewById(R.id.user_controller)
        private val nameView: TextView = itemView.findViewById(R.id.name)
        private val avatarLoader = authUiManager.createImageLoader(parent.context, R.drawable.vk_placeholder_user_64)

        /**
         * Assigned in bind; both click listeners read it, so they depend on bind having run for
         * this holder.
         */
        private lateinit var user: UserItem

        init {
            val resources = parent.context
            userControl.setupAvatar(
                avatarLoader.view,
                AuthUtils.Companion.dpToPx(0.5f),
                AuthUtils.Companion.getColor(resources, R.color.vk_separator_alpha)
            )
            userControl.setOnClickListener {
                onUserClick(user)
            }
            userControl.getDeleteButton().setOnClickListener {
                onDeleteClick(user)
            }
        }

        fun bind(user: UserItem, selectionVisible: Boolean, locked: Boolean, deleteMode: Boolean) {
            this.user = user

            // A disabled control does not fire its own click listener, so a locked list ignores
            // row taps.
            userControl.isEnabled = !locked

            val count = user.notificationsCount
            userControl.setNotificationsCount(user.notificationsCount)
            // In delete mode the icon stays hidden even when the count is above zero.
            userControl.setNotificationsIconVisible(count > 0 && !deleteMode)

            // The delete button and the selection marker are never visible together.
            userControl.setSelectionVisible(selectionVisible && !deleteMode)
            userControl.setDeleteButtonVisible(deleteMode)

            avatarLoader.load(user.avatarUrl?.let { Uri.parse(it) })

            nameView.text = user.name
        }

    }

    // Falls back to the first position when the user is not in the list.
    private fun indexOfUser(user: UserItem): Int {
        // Matches by equality, unlike updateUser, which matches by userId.
        return items.withIndex().find { it.value == user }?.index ?: 0
    }

    fun updateUser(user: UserItem) {
        // Only the first item with the same userId is replaced; an unknown user is ignored.
        items.withIndex()
            .find { it.value.userId == user.userId }
            .also { result ->
                if (result != null) {
                    items[result.index] = user
                    notifyItemChanged(result.index)
                }
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(
            parent,
            authUiManager,
            { user ->
                val index = selectedIndex
                // Example: with row 2 selected, tapping row 0 sets selectedIndex to 0, reports
                // (items, 0) and rebinds rows 2 and 0. Tapping the row that is already selected
                // still reports, but rebinds nothing.
                selectedIndex = indexOfUser(user)
                onUserSelected(items, selectedIndex)
                if (selectedIndex != index) {
                    if (index != -1) {
                        notifyItemChanged(index)
                    }
                    notifyItemChanged(selectedIndex)
                }
            },
            { user ->
                val index = indexOfUser(user)
                // The adapter does not remove the item here; the list only changes through
                // setUsers or updateUser.
                onUserDeleted(items, index)
            }
        )
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = items[position]
        // With a single user, no selection marker is drawn.
        val selectionVisible = (position == selectedIndex && items.size > 1)
        holder.bind(user, selectionVisible, locked, deleteMode)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setUsers(users: List<UserItem>, selectedIndex: Int) {
        items.clear()
        items.addAll(users)
        this.selectedIndex = selectedIndex
        notifyDataSetChanged()
    }

    fun setDeleteMode(deleteMode: Boolean) {
        this.deleteMode = deleteMode
        notifyDataSetChanged()
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
        notifyDataSetChanged()
    }

}
