/*
 * Covers drawable and text helpers: RecoloredDrawable setting its child's color filter from a
 * ColorStateList according to its own state, DrawableExt.applyColorFilter and applyStroke, the
 * TextView compound-drawable extensions, and the textChanges Rx stream. The context wraps the
 * application in VkLightTheme so an attribute tint such as R.attr.accent can resolve.
 */
package com.vk.core.extensions

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.vk.core.R
import com.vk.core.drawable.RecoloredDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawablesAndTextTest {

    private val context = android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.VkLightTheme)

    @Test
    fun recoloredDrawableFollowsItsState() {
        val child = ColorDrawable(Color.BLACK)
        // ColorStateList takes the first matching state set and the empty set matches any state,
        // so a selected state gives RED and any other gives BLUE.
        val tint = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(Color.RED, Color.BLUE)
        )
        val drawable = RecoloredDrawable(child, tint)

        drawable.state = intArrayOf(android.R.attr.state_selected)
        // PorterDuffColorFilter equality compares color and mode, so this checks both at once.
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), child.colorFilter)
        drawable.state = intArrayOf()
        assertEquals(PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN), child.colorFilter)
    }

    @Test
    fun drawableExtForcesSourceInAndStrokesOnlyShapes() {
        val drawable = ColorDrawable(Color.BLACK)
        // The test expects SRC_IN on the drawable even though MULTIPLY is passed.
        DrawableExt.applyColorFilter(drawable, Color.GREEN, PorterDuff.Mode.MULTIPLY, 2, null)
        assertEquals(PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN), drawable.colorFilter)
        // Called on a ColorDrawable, which is not a shape; the test requires only that it returns
        // without throwing.
        DrawableExt.applyStroke(drawable, Color.RED, 3)
    }

    @Test
    fun compoundDrawablesAreSetAndCleared() {
        val view = TextView(context)
        view.setEndDrawableResWithAttrTint(android.R.drawable.ic_delete, R.attr.accent)
        // Index 2 of compoundDrawablesRelative is the end slot.
        assertNotNull(view.compoundDrawablesRelative[2])
        view.clearCompoundDrawables()
        assertNull(view.compoundDrawablesRelative[2])
    }

    @Test
    fun textChangesStartWithTheCurrentText() {
        val input = EditText(context)
        input.setText("ab")
        // textChanges emits the current text on subscribe and skipInitialValue drops that first
        // value; after all is disposed, "abcd" reaches only changes.
        val all = input.textChanges().map { it.text.toString() }.test()
        val changes = input.textChanges().skipInitialValue().map { it.text.toString() }.test()

        input.setText("abc")
        all.dispose()
        input.setText("abcd")

        all.assertValues("ab", "abc")
        changes.assertValues("abc", "abcd")
    }
}
