/*
 * Runs when the camera UI is ready. It clears the presenter's temporary state, may show a
 * dismissible masks hint anchored to the masks button, and then refreshes the camera UI.
 */
package com.vk.cameraui

import android.app.Activity
import android.graphics.Rect
import android.view.View

import com.vk.hints.HintsManager

class CameraInitLambda(private val activity: Activity, private val view: CameraUIView) : () -> Unit {
    override fun invoke() {
        val presenter = view.presenter
        presenter?.clearTemporaryState()

        // The masks hint is not shown in QR scanner mode
        if (view.presenter?.state != CameraUI.States.QR_SCANNER && HintsManager.shouldShow("masks:effects")) {
            val itemRect = Rect()
            // If the masks button is null, the rect stays empty and the hint gets a zero-sized
            // anchor.
            view.masksButton?.getGlobalVisibleRect(itemRect)
            val builder = HintsManager.Request("masks:effects", itemRect)
            builder.setOnClick { view.presenter?.openMasks() }
            builder.setDismissible()
            view.setHint(builder.show(activity))
        }

        CameraUIView.refreshCameraUi(view)
    }
}
