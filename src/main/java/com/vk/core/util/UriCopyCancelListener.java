/*
 * Passes a dialog cancel on to UriCopyTask, whose copy loop checks isCancelled after each read.
 */
package com.vk.core.util;

import android.content.DialogInterface;

class UriCopyCancelListener implements DialogInterface.OnCancelListener {

    final UriCopyTask task;

    UriCopyCancelListener(UriCopyTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.cancel();
    }
}
