package com.vk.attachpicker

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.vk.attachpicker.base.BaseAttachPickerFragment
import com.vk.attachpicker.widget.AttachCounterView
import com.vtosters.lite.R

/**
 * Hosts one picker screen, named by the [EXTRA_FRAGMENT] class, with its toolbar on top and the
 * count of picked items at the bottom; a tap on the count returns them.
 */
class AttachActivity : AppCompatActivity(), AttachResulter {

    private lateinit var root: LinearLayout
    private lateinit var counter: AttachCounterView

    private val countReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val count = intent.getIntExtra("count", 0)
            counter.setCount(count)
            counter.visibility = if (count > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(FrameLayout(this).apply { id = CONTENT_ID }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        counter = AttachCounterView(this).apply {
            id = R.id.count
            gravity = Gravity.CENTER
            visibility = View.GONE
            setOnClickListener { finishWithSelection() }
        }
        root.addView(counter, ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.attach_picker_counter_height))
        setContentView(root)
        LocalBroadcastManager.getInstance(this).registerReceiver(countReceiver, IntentFilter("count"))
        if (savedInstanceState == null) {
            val fragmentClass = intent.getStringExtra(EXTRA_FRAGMENT) ?: return finish()
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass)
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(CONTENT_ID, fragment).commitNow()
        }
    }

    override fun onStart() {
        super.onStart()
        val toolbar = (supportFragmentManager.findFragmentById(CONTENT_ID) as? SupportExternalToolbarContainer)?.getToolbarContainer(this)
        if (toolbar != null && toolbar.parent !== root) {
            (toolbar.parent as? ViewGroup)?.removeView(toolbar)
            toolbar.visibility = View.VISIBLE
            root.addView(toolbar, 0)
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(countReceiver)
        super.onDestroy()
    }

    private fun finishWithSelection() {
        val picker = supportFragmentManager.findFragmentById(CONTENT_ID) as? BaseAttachPickerFragment<*, *> ?: return
        picker.finishWithSelection()
        finishWithResult(picker.getResultData() ?: Intent())
    }

    override fun finishWithResult(result: Intent) {
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    companion object {
        const val EXTRA_FRAGMENT = "fragment"
        private const val CONTENT_ID = android.R.id.content + 1

        /** The intent that opens [fragmentClass] in this host with [args]. */
        @JvmStatic
        fun intent(activity: Activity, fragmentClass: Class<out Fragment>, args: Bundle): Intent =
            Intent(activity, AttachActivity::class.java).putExtras(args).putExtra(EXTRA_FRAGMENT, fragmentClass.name)
    }
}
