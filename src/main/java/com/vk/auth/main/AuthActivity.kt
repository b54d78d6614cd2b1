/*
 * Hosts the authorization screen on top of DefaultAuthActivity and supplies its config, theme and
 * auth callback. A successful auth result clears the authenticator manager, hides the keyboard,
 * returns RESULT_OK and finishes. Finishing stops the manager first, and onDestroy releases it.
 * Activity results go to the config router, then the smart lock helper, then the base class, and
 * are then passed to every registered resulter.
 */
package com.vk.auth.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.api.models.AuthResult
import com.vk.auth.utils.AuthUtils
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.navigation.ActivityResulter
import com.vk.navigation.ResulterProvider
import com.vk.socialgraph.SocialGraphActivity
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Активити, которое отображает страничку авторизации.
 */
class AuthActivity : DefaultAuthActivity<VkAuthLibConfig>(), ResulterProvider {

    private val callback = object : AuthCallback {
        override fun openSocialGraph() {
            startActivity(Intent(this@AuthActivity, SocialGraphActivity::class.java))
        }

        // The manager is cleared before finish(), which also stops it, so a successful result ends
        // the screen with RESULT_OK.
        override fun onAuthResult(authResult: AuthResult) {
            authenticatorManager.clear()
            AuthUtils.hideKeyboard(this@AuthActivity)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override val authCallback: AuthCallback
        get() = callback

    override fun createConfig(savedInstanceState: Bundle?, startTime: Int) =
        VkAuthLibConfig(this, startTime, savedInstanceState)

    /**
     * Built on first access. finish() and onDestroy() use it too, so it is created there if no
     * earlier call needed it.
     */
    private val authenticatorManager by lazy {
        AuthenticatorManager(this)
    }

    private val resulters = mutableListOf<ActivityResulter>()

    override val authThemeResId: Int
        get() = VKThemeHelper.themeResId()

    override fun removeResulter(resulter: ActivityResulter?) {
        resulter?.let { resulters.remove(it) }
    }

    override fun addResulter(resulter: ActivityResulter?) {
        resulter?.let { resulters.add(it) }
    }

    override fun handleAuthIntent(intent: Intent?): Boolean {
        // The check short-circuits: the manager sees the intent only when the base class accepted
        // it, and a null intent gives false.
        return super.handleAuthIntent(intent) && (intent?.let { authenticatorManager.handleIntent(intent) } == true)
    }

    override fun setupWindow(savedInstanceState: Bundle?) {
        super.setupWindow(savedInstanceState)
        ShortcutBadger.applyCount(this, 0)
        VKThemeHelper.applyTheme(this)
    }

    override fun initActivity() {
        VkSignUpRouter.logger.log("${VkSignUpRouter.logger.logTag}onCreate(${hashCode()});")
        super.initActivity()
    }

    override fun finish() {
        authenticatorManager.stop()
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each handler is tried only if the one before it did not consume the result, while
        // resulters are notified whoever handled it.
        if (!config.router.onActivityResult(requestCode, resultCode, data) && !config.smartLockHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
        resulters.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        VkSignUpRouter.logger.log("${VkSignUpRouter.logger.logTag}onDestroy(${hashCode()});")
        authenticatorManager.destroy()
        super.onDestroy()
    }

    /**
     * Assumes the router is a VkSignUpRouter; any other router type throws ClassCastException
     * here.
     */
    override fun bindRouter() {
        (config.router as VkSignUpRouter).bind(config.usersStore, intent.extras)
    }
}
