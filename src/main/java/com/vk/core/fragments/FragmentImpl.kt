package com.vk.core.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.vk.navigation.NavigationDelegateProvider

/**
 * Base of the app's screens: a fragment shown in the shell's back stack (or as a dialog) that can
 * finish itself and hand a result to the screen that opened it.
 */
open class FragmentImpl : DialogFragment() {

    private var resultCode = Activity.RESULT_CANCELED
    private var resultData: Intent? = null
    private var launchedForResult = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            launchedForResult = it.getBoolean(KEY_FOR_RESULT)
            // A missing key keeps the default value.
            resultCode = it.getInt(KEY_RESULT_CODE, resultCode)
            resultData = it.getParcelable(KEY_RESULT_DATA)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_FOR_RESULT, launchedForResult)
        outState.putInt(KEY_RESULT_CODE, resultCode)
        outState.putParcelable(KEY_RESULT_DATA, resultData)
    }

    fun getResultCode(): Int = resultCode

    fun getResultData(): Intent? = resultData

    fun setResult(resultCode: Int, data: Intent? = null) {
        this.resultCode = resultCode
        this.resultData = data
    }

    fun setLaunchedForResult(launchedForResult: Boolean) {
        this.launchedForResult = launchedForResult
    }

    fun isLaunchedForResult(): Boolean = launchedForResult

    /**
     * The back stack entry this fragment was created from, if it lives in the shell's back stack.
     */
    fun getFragmentEntry(): FragmentEntry? =
        FragmentEntry.entryIdOf(this)?.let { FragmentEntry(javaClass, requireArguments(), it) }

    /**
     * The manager that shows this fragment: the shell's when the activity is the shell.
     */
    fun getNavigationManager(): FragmentManagerImpl =
        (activity as? NavigationDelegateProvider)?.getNavigationDelegate()?.navigationManager ?: FragmentManagerImpl(parentFragmentManager)

    /**
     * Closes the screen: dismisses a dialog, pops it off the shell's back stack, or finishes the activity
     * when it is the last screen.
     */
    open fun finish() {
        // A fragment that is not added has no manager to ask, so finish ends the activity.
        val bridge = if (isAdded) getNavigationManager().getBackStackBridge() else null
        when {
            // Checked first, so a dialog is dismissed even when it sits in the shell's stack.
            dialog != null -> dismiss()
            // Pops the entry only when others remain; the last screen finishes the activity.
            bridge != null && getFragmentEntry() != null && bridge.getStackCount() > 1 -> bridge.removeFromBackStack(this)
            else -> activity?.finish()
        }
    }

    private companion object {
        const val KEY_FOR_RESULT = "fragment_impl_for_result"
        const val KEY_RESULT_CODE = "fragment_impl_result_code"
        const val KEY_RESULT_DATA = "fragment_impl_result_data"
    }
}
