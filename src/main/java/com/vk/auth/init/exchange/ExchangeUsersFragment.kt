/*
 * The account chooser. The fragment lists the saved accounts from UsersStore in a horizontal list
 * and forwards taps to the presenter. The presenter keeps the delete-mode flag and reloads the
 * list after each change. A tap outside delete mode switches the account manager to that user and
 * reports a sign-in. Deleting the last account, or choosing another account, goes to phone entry.
 */
package com.vk.auth.init.exchange

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.base.ApiConfig
import com.vk.auth.R
import com.vk.auth.api.models.AuthResult
import com.vk.auth.base.AuthView
import com.vk.auth.base.BaseAuthFragment
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.AuthUiManager
import com.vk.auth.main.UsersStore
import com.vk.auth.utils.onClick
import com.vtosters.lite.auth.VKAccountManager

/**
 * The accounts signed in on this device: tap one to continue with it, or switch to delete mode
 * and forget some; or sign in with another.
 */
class ExchangeUsersFragment : BaseAuthFragment<ExchangeUsersPresenter>(), ExchangeUsersView {

    /**
     * The adapter reports the list it shows and the tapped index, and the fragment hands the user
     * at that index to the presenter.
     */
    private val adapter = UsersAdapter(AuthUiManager, { users, index -> presenter.onUserSelected(users[index]) },
        { users, index -> presenter.onUserDeleted(users[index]) })
    private lateinit var deleteModeButton: TextView

    override fun createPresenter(savedInstanceState: Bundle?) = ExchangeUsersPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.vk_auth_exchange_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.users).let {
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            it.adapter = adapter
        }
        deleteModeButton = view.findViewById(R.id.delete_mode_btn)
        deleteModeButton.onClick { presenter.toggleDeleteMode() }
        // Skips the presenter and opens phone entry through the router directly.
        view.findViewById<View>(R.id.another_account_btn).onClick { presenter.router.openEnterPhone() }
        presenter.attachView(this)
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    override fun showUsers(users: List<UserItem>, deleteMode: Boolean) {
        // The list is replaced on every change, including a delete-mode toggle.
        adapter.setUsers(users, -1)
        adapter.setDeleteMode(deleteMode)
        deleteModeButton.setText(if (deleteMode) R.string.vk_auth_exchange_done else R.string.vk_auth_exchange_delete)
    }

    override fun showProgress(progress: Boolean) {
        super.showProgress(progress)
        // Also locks the list items, so no account can be tapped while a request is in flight.
        adapter.setLocked(progress)
    }
}

/**
 * The account chooser's screen.
 */
interface ExchangeUsersView : AuthView {
    fun showUsers(users: List<UserItem>, deleteMode: Boolean)
}

/**
 * Switches to a saved account, or forgets one in delete mode; with none left, asks for a phone.
 */
class ExchangeUsersPresenter : BaseAuthPresenter<ExchangeUsersView>() {

    /**
     * Kept in the presenter, so the mode survives the view being rebuilt.
     */
    private var deleteMode = false

    override val screen get() = AuthStatSender.Screen.EXCHANGE_LOGIN

    override fun attachView(view: ExchangeUsersView) {
        super.attachView(view)
        // The current accounts are shown as soon as a view attaches, including after it is
        // rebuilt.
        view.showUsers(UsersStore.users(), deleteMode)
    }

    fun toggleDeleteMode() {
        deleteMode = !deleteMode
        view?.showUsers(UsersStore.users(), deleteMode)
    }

    fun onUserSelected(user: UserItem) {
        // Does nothing in delete mode, or when the account manager cannot switch to the user.
        if (deleteMode || !VKAccountManager.switchTo(user.userId)) return
        statSender.onScreenSuccess(screen)
        // Reads the token after the switch, so it belongs to the chosen account; the false flag
        // marks this as a sign-in, not a sign-up.
        router.onAuthResult(AuthResult(ApiConfig.accessToken, user.userId), false)
    }

    fun onUserDeleted(user: UserItem) {
        UsersStore.remove(user)
        // The list is read again after removal. When it is empty there is nothing left to choose,
        // so phone entry opens.
        val users = UsersStore.users()
        if (users.isEmpty()) router.openEnterPhone() else view?.showUsers(users, deleteMode)
    }
}
