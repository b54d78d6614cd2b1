/*
 * Reacts when the scanner UI switches between scanning codes and showing the user's own QR code.
 */
package com.vk.cameraui

import android.view.View

import com.vk.extensions.onClick

class ScannerUiCallbacks(private val view: CameraUIView, private val contentView: View) : QrScannerUi.ScannerCallbacks {
    override fun onScannerSelected() {
        view.hideNonScannerViews()

        // Read when the scanner is selected, not when the animation finishes.
        val isCodeReaderMode = view.presenter?.params?.isCodeReaderEnabled ?: false
        view.scannerUi.animateContent(contentView, false) {
            // The user may switch tabs while the animation runs, so scanner mode is set only if
            // the scanner is still selected.
            if (view.isQrScannerSelected) {
                view.setScannerMode(isCodeReaderMode, readCode = true, clearMatrix = false)
            }
        }
        CameraUIPositions.animateView(view.scannerUi, view.photosButtonTop, true)
        view.photosButtonTop?.onClick {
            view.showQrScannerContent()
        }
    }

    override fun onMyQrSelected() {
        view.scannerUi.animateContent(contentView, true) {
            view.showMyQrContent()
        }
        CameraUIPositions.animateView(view.scannerUi, view.photosButtonTop, false)
        view.showMyQrViews()
    }
}
