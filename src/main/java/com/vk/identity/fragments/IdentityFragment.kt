/*
 * Loads the user's stored cards once the view exists and wraps them, together with the app's
 * request from the fragment arguments, in one IdentityContext. The list's adapter is rebuilt from
 * that context after every change. Which adapter is used depends on two things: whether an app id
 * was passed, and which card type is being picked. Calling pick sets that type and redraws the
 * list. Adding a card opens a dialog that saves the card and then reloads the cards, and a reload
 * keeps the existing context and the user's selections.
 */
package com.vk.identity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.identity.IdentityContext
import com.vk.identity.IdentityGetCards
import com.vk.identity.IdentityHelper
import com.vk.identity.IdentitySaveCard
import com.vk.identity.IdentitySendCards
import com.vk.identity.adapters.IdentityAdapter
import com.vk.identity.adapters.IdentityCountryAdapter
import com.vk.identity.adapters.IdentityContextAdapter
import com.vk.identity.adapters.IdentityListAdapter
import com.vk.core.ui.Provider
import android.graphics.Rect
import com.vk.navigation.Navigator
import com.vkontakte.android.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * The user's identity cards as an app asks for them: per type the chosen card, a picker of the
 * stored cards with an add button, and sending the chosen cards to the app. Without an app it
 * manages the user's own cards.
 */
class IdentityFragment : FragmentImpl() {

    /** Opens the request of app [appId], named [app], for cards of [types]. */
    class Builder(appId: Int, app: String, types: List<String>) : Navigator(IdentityFragment::class.java) {
        /**
         * Puts the request into the fragment arguments, where the appId getter and loadCards read
         * it back.
         */
        init {
            args.putInt(ARG_APP_ID, appId)
            args.putString(ARG_APP, app)
            args.putStringArrayList(ARG_TYPES, ArrayList(types))
        }
    }

    private lateinit var list: RecyclerView
    private lateinit var sendButton: Button
    /**
     * Stays null until the first load succeeds. Later loads only replace its cards, so the cards
     * the user chose survive a reload.
     */
    private var identityContext: IdentityContext? = null
    /**
     * The type whose stored cards are being picked from. Null shows the overview or settings list
     * instead.
     */
    private var pickingType: String? = null
    private val disposables = CompositeDisposable()

    /**
     * An id of 0, which is also the result when there are no arguments, means the user's own
     * cards: the send button is hidden and the settings list is shown.
     */
    private val appId get() = arguments?.getInt(ARG_APP_ID) ?: 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        list = RecyclerView(context).apply {
            id = R.id.identity_list
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Each row's top gap comes from the adapter when it is a Provider, looked up
                    // by the row's adapter position. Any other adapter gives no gap.
                    outRect.top = (parent.adapter as? Provider)?.getItemSpacing(parent.getChildAdapterPosition(view)) ?: 0
                }
            })
        }
        sendButton = Button(context).apply {
            id = R.id.identity_send
            setText(R.string.identity_send)
            visibility = if (appId != 0) View.VISIBLE else View.GONE
            setOnClickListener { send() }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Height 0 with weight 1 lets the list take all the height that the send button
            // leaves.
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(sendButton)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadCards()
    }

    override fun onDestroyView() {
        // Drops a pending load so that its callback cannot reach a list whose view is gone.
        disposables.clear()
        super.onDestroyView()
    }

    private fun loadCards() {
        disposables.add(IdentityGetCards().toUiObservable().subscribe(Consumer { (cards, limits) ->
            val current = identityContext
            if (current != null) {
                // Only the cards change on a reload. The limits and the selections from the first
                // load are kept.
                current.cards = cards
            } else {
                val args = arguments
                // Without an app name the title is the own-cards text. Without types, all three
                // types are asked for.
                identityContext = IdentityContext(
                    args?.getString(ARG_APP) ?: getString(R.string.identity_own_cards),
                    appId,
                    args?.getStringArrayList(ARG_TYPES) ?: ALL_TYPES,
                    cards,
                    limits
                )
            }
            showLists()
        }, Consumer { ToastUtils.show(R.string.phone_verify_error) }))
    }

    private fun showLists() {
        val identityContext = identityContext ?: return
        val type = pickingType
        // With no picking type and no app, the settings list is shown: its add button adds a card
        // and its card rows open the picker of their type. With an app, the overview is shown, and
        // tapping a row picks its type. Otherwise the picker of that type is shown, with the
        // chosen card's id marked, or 0 when there is none.
        list.adapter = if (type == null && appId == 0) {
            IdentityListAdapter({ addCard(identityContext, it) }, { pick(it.type) }).apply {
                setItems(IdentityHelper.getListItems(requireContext(), identityContext))
            }
        } else if (type == null) {
            IdentityContextAdapter(identityContext) { _, ident -> ident?.let(::pick) }
        } else {
            IdentityAdapter(identityContext, type, identityContext.selectedCard(type)?.id ?: 0) { query, cardId, ctx ->
                if (cardId == null) {
                    addCard(ctx, query)
                } else {
                    // Selects the card only if it is still stored, then returns to the overview.
                    ctx.cardsOf(query).firstOrNull { it.id == cardId }?.let(ctx::select)
                    pick(null)
                }
            }
        }
    }

    private fun pick(type: String?) {
        pickingType = type
        showLists()
    }

    private fun addCard(identityContext: IdentityContext, type: String) {
        // For example, a type with a limit of 2 that already has 2 cards gets the limit toast
        // showing 2 instead of the dialog.
        if (!identityContext.canAdd(type)) {
            ToastUtils.showToast(getString(R.string.identity_limit_reached, identityContext.limits[type]))
            return
        }
        val context = requireContext()
        val label = EditText(context).apply { setHint(R.string.identity_card_title_hint) }
        val data = EditText(context).apply { setHint(R.string.identity_card_data_hint) }
        // Stays 0 unless a country is tapped. With 0, IdentitySaveCard sends no country_id.
        var countryId = 0
        val countries = RecyclerView(context).apply {
            id = R.id.identity_countries
            layoutManager = LinearLayoutManager(context)
            adapter = IdentityCountryAdapter { country ->
                countryId = country.id
                (adapter as IdentityCountryAdapter).setSelectedIndex(country.id)
                adapter?.notifyDataSetChanged()
            }
        }
        // OK saves the typed label and data. On success the cards are reloaded only while the view
        // still exists. On failure the error's message is shown, or an empty text.
        VkAlertDialog.Builder(context)
            .setTitle(IdentityHelper.getAddText(context, type))
            .setView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // The 200dp country list appears only for addresses.
                if (type == IdentityHelper.TYPE_ADDRESS) {
                    addView(countries, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Screen.dp(200)))
                }
                addView(label)
                addView(data)
            })
            .setPositiveButton(android.R.string.ok) { _, _ ->
                IdentitySaveCard(type, label.text.toString(), data.text.toString(), countryId).toUiObservable()
                    .subscribe(Consumer { if (view != null) loadCards() }, Consumer { error -> ToastUtils.showToast(error.message.orEmpty()) })
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun send() {
        // Does nothing before the first load.
        val identityContext = identityContext ?: return
        // Sends one id per asked type, either the chosen card or the type's first card. Types
        // without cards send nothing.
        IdentitySendCards(identityContext.appId, identityContext.selectedCards().map { it.id }).toUiObservable()
            .subscribe(Consumer {
                ToastUtils.showToast(R.string.identity_sent, identityContext.app)
                // Leaves the screen only after the server answers 1.
                activity?.onBackPressed()
            }, Consumer { error -> ToastUtils.showToast(error.message.orEmpty()) })
    }

    private companion object {
        const val ARG_APP_ID = "app_id"
        const val ARG_APP = "app"
        const val ARG_TYPES = "types"
        /**
         * The types asked for when the arguments name none.
         */
        val ALL_TYPES = arrayListOf(IdentityHelper.TYPE_PHONE, IdentityHelper.TYPE_EMAIL, IdentityHelper.TYPE_ADDRESS)
    }
}
