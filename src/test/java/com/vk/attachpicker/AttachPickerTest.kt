package com.vk.attachpicker

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.vk.documents.ScreenTestBase
import com.vtosters.lite.MainActivity
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AttachPickerTest : ScreenTestBase() {

    private fun <T : View> View.find(type: Class<T>): List<T> = when {
        !isShown -> emptyList()
        type.isInstance(this) -> listOf(type.cast(this)!!)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).find(type) }
        else -> emptyList()
    }

    private fun openHome(): MainActivity {
        MainActivity.tabs = listOf(MainActivity.Tab(R.string.attach_title, AttachHomeFragment::class.java))
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun View.button(title: Int) = find(Button::class.java).first { it.text == context.getString(title) }

    @Test
    fun picksPhotosUpToTheLimitSearchesAndReturnsThem() {
        val home = openHome()
        home.window.decorView.button(R.string.attach_photos).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(AttachActivity::class.java, request.intent).setup().get()
        settle()
        val root = picker.window.decorView
        val list = root.find(RecyclerView::class.java).single()
        fun captions() = list.find(TextView::class.java).filter { it.id == R.id.caption }.map { it.text.toString() }
        assertEquals(listOf("Sea at dawn", "Mountain lake", "Sea shells", "City lights"), captions())

        (0 until 4).forEach { list.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        assertEquals("You can pick up to 3 items", ShadowToast.getTextOfLatestToast())
        settle()
        val counter = (root.find(TextView::class.java).last { it.id == R.id.count })
        assertEquals("3", counter.text)

        val search = root.find(Toolbar::class.java).single().menu.getItem(0).actionView as SearchView
        search.setQuery("sea", true)
        settle()
        assertEquals(listOf("Sea at dawn", "Sea shells"), captions())

        counter.performClick()
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(home.mainLooper).idle()
        val picked = home.getString(R.string.attach_picked, "photo1_100, photo1_101, photo1_102")
        assertEquals(1, home.window.decorView.find(TextView::class.java).count { it.text == picked })
    }
}
