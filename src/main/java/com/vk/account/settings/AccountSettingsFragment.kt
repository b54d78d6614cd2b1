package com.vk.account.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.vk.account.verify.PhoneVerifyManager
import com.vk.core.fragments.FragmentImpl
import com.vk.identity.fragments.IdentityFragment
import com.vk.navigation.Navigator
import com.vkontakte.android.R

/**
 * The account's settings: its phone number and its identity cards.
 */
class AccountSettingsFragment : FragmentImpl() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(Button(context).apply {
                id = R.id.account_phone
                setText(R.string.account_phone)
                setOnClickListener { button ->
                    activity?.let { PhoneVerifyManager.start(it) { phone -> (button as Button).text = phone } }
                }
            })
            addView(Button(context).apply {
                id = R.id.account_identity
                setText(R.string.identity_own_cards)
                setOnClickListener { Navigator(IdentityFragment::class.java).open(activity) }
            })
        }
    }
}
