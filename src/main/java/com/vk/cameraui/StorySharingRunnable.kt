package com.vk.cameraui

import android.app.Activity

import com.vk.sharing.stories.StorySharingHelper

class StorySharingRunnable(val activity: Activity, val view: CameraUIView, etFeed: Boolean) : Runnable {
    override fun run() {
        // Nothing to share without the preview image or the sharing info
        val imageView = view.sharingImageView ?: return
        // Returns without sharing when the presenter, its params or the sharing info is null.
        StorySharingHelper.share(activity, imageView, view.presenter?.params?.sharingInfo ?: return)
    }
}
