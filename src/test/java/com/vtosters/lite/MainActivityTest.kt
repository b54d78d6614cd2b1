package com.vtosters.lite

import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherShowsTheShell() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.findViewById<View>(R.id.fragment_wrapper)
        assertNotNull(root)
        printTree(activity.window.decorView, "")
    }

    private fun printTree(view: View, indent: String) {
        println(indent + view.javaClass.simpleName + (if (view.id != View.NO_ID) " #" + view.resources.getResourceEntryName(view.id) else ""))
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
        }
    }
}
