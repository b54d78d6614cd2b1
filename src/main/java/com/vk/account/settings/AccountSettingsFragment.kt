/*
 * Builds the settings screen in code as a vertical list. It holds a 96 dp avatar image, then
 * buttons that open the avatar picker, start phone verification and open the identity cards
 * screen. The picker is started for a result under REQUEST_AVATAR. onActivityResult loads the
 * returned image URI into the avatar view and shows a toast only when the code matches, the result
 * is OK and the intent carries the URI.
 */
package com.vk.account.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.vk.account.verify.PhoneVerifyManager
import com.vk.avatarpicker.AvatarPickerActivity
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.identity.fragments.IdentityFragment
import com.vk.imageloader.view.VKImageView
import com.vk.navigation.Navigator
import com.vkontakte.android.R

/**
 * The account's settings: its photo, its phone number and its identity cards.
 */
class AccountSettingsFragment : FragmentImpl() {

    /**
     * Null before onCreateView; in that case the image load is skipped.
     */
    private var avatarView: VKImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            avatarView = VKImageView(context).apply { id = R.id.account_avatar_image }
            addView(avatarView, LinearLayout.LayoutParams(Screen.dp(96), Screen.dp(96)))
            addView(Button(context).apply {
                id = R.id.account_avatar
                setText(R.string.account_avatar)
                setOnClickListener { AvatarPickerActivity.startForResult(this@AccountSettingsFragment, REQUEST_AVATAR) }
            })
            addView(Button(context).apply {
                id = R.id.account_phone
                setText(R.string.account_phone)
                // When verification returns a phone, it replaces the button's label. Nothing
                // starts while the fragment has no activity.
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked image's URI is read from the EXTRA_OUTPUT extra; a missing intent or extra
        // gives null.
        val avatar = data?.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        if (requestCode == REQUEST_AVATAR && resultCode == Activity.RESULT_OK && avatar != null) {
            avatarView?.load(avatar.toString())
            ToastUtils.show(R.string.account_avatar_saved)
        }
    }

    private companion object {
        /**
         * The request code that ties the picker's result back to this fragment.
         */
        const val REQUEST_AVATAR = 4201
    }
}
