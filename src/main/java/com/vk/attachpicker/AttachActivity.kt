package com.vk.attachpicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Hosts one picker screen, named by the [EXTRA_FRAGMENT] class, and returns what it picks.
 */
class AttachActivity : AppCompatActivity(), AttachResulter {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = android.R.id.content + 1 })
        if (savedInstanceState == null) {
            val fragmentClass = intent.getStringExtra(EXTRA_FRAGMENT) ?: return finish()
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass)
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(android.R.id.content + 1, fragment).commitNow()
        }
    }

    override fun finishWithResult(result: Intent) {
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    companion object {
        const val EXTRA_FRAGMENT = "fragment"

        /** The intent that opens [fragmentClass] in this host with [args]. */
        @JvmStatic
        fun intent(activity: Activity, fragmentClass: Class<out Fragment>, args: Bundle): Intent =
            Intent(activity, AttachActivity::class.java).putExtras(args).putExtra(EXTRA_FRAGMENT, fragmentClass.name)
    }
}
