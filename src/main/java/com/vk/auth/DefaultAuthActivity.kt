/*
 * Base sign-in activity. Subclasses supply the theme, config, callback and router binding, and the
 * base fixes their order in onCreate. The theme goes on before super.onCreate, the config is built
 * with the start time in seconds, and the router is bound only after the container view exists.
 */
package com.vk.auth

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.VkAuthLibConfig

/**
 * The sign-in screen's base: one container whose fragments the config's router switches.
 */
abstract class DefaultAuthActivity<C : VkAuthLibConfig> : AppCompatActivity() {

    protected lateinit var config: C
        private set

    abstract val authCallback: AuthCallback

    protected abstract val authThemeResId: Int

    protected abstract fun createConfig(savedInstanceState: Bundle?, startTime: Int): C

    protected abstract fun bindRouter()

    override fun onCreate(savedInstanceState: Bundle?) {
        setupWindow(savedInstanceState)
        super.onCreate(savedInstanceState)
        // Milliseconds are divided by 1000 and cut to Int, e.g. 12345678 ms gives 12345.
        config = createConfig(savedInstanceState, (System.currentTimeMillis() / 1000).toInt())
        handleAuthIntent(intent)
        initActivity()
        bindRouter()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The stored intent is replaced only when handleAuthIntent accepts the new one, which by
        // default means any non-null intent.
        if (handleAuthIntent(intent)) setIntent(intent)
    }

    protected open fun setupWindow(savedInstanceState: Bundle?) = setTheme(authThemeResId)

    protected open fun initActivity() = setContentView(FrameLayout(this).apply { id = CONTAINER_ID })

    protected open fun handleAuthIntent(intent: Intent?) = intent != null

    companion object {
        val CONTAINER_ID = R.id.vk_auth_container
    }
}
