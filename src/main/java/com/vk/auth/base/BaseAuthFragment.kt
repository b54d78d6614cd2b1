/*
 * Base class for the sign-in screens. The presenter is made once per fragment instance and kept
 * when the view is rebuilt. The views are looked up again each time, and the presenter is ended in
 * onDestroy. Progress shows a spinner and makes the shared continue button unclickable.
 */
package com.vk.auth.base

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.vk.auth.R

/**
 * The base of the sign-in screens: makes the presenter once, shows its progress and errors, and
 * ends it with the screen.
 */
abstract class BaseAuthFragment<P : BaseAuthPresenter<*>> : Fragment(), AuthView {

    /**
     * Set only by onViewCreated, so reading it before the first view exists throws.
     */
    lateinit var presenter: P
        private set

    /**
     * Found by id in onViewCreated; stays null when a layout has no continue_btn, so callers use
     * it with ?. .
     */
    protected var continueButton: View? = null
        private set

    private var progressView: View? = null

    abstract fun createPresenter(savedInstanceState: Bundle?): P

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guard keeps the presenter, with its requests and state, when the view is destroyed
        // and made again.
        if (!::presenter.isInitialized) presenter = createPresenter(savedInstanceState)
        continueButton = view.findViewById(R.id.continue_btn)
        progressView = view.findViewById(R.id.progress)
    }

    override fun onDestroy() {
        // The guard covers a fragment destroyed before any view was made, when no presenter
        // exists.
        if (::presenter.isInitialized) presenter.onDestroy()
        super.onDestroy()
    }

    override fun showProgress(progress: Boolean) {
        progressView?.visibility = if (progress) View.VISIBLE else View.GONE
        // This uses clickability rather than enabled state, so it does not undo a subclass locking
        // the button through isEnabled.
        continueButton?.isClickable = !progress
    }

    /**
     * Inline messages and toasts look the same here; subclasses can override either one.
     */
    override fun showErrorMessage(message: String) = showErrorToast(message)

    override fun showErrorToast(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

    override fun showDialog(title: String, message: String, button: String, onClick: () -> Unit) {
        AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
            .setPositiveButton(button) { _, _ -> onClick() }.show()
    }
}

/**
 * A first screen of the sign-in.
 */
abstract class LandingFragment<P : BaseAuthPresenter<*>> : BaseAuthFragment<P>()
