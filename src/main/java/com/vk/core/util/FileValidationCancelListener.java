/*
 * Passes a cancel of the progress dialog on to the FileValidationTask it was built for.
 */
package com.vk.core.util;

import android.content.DialogInterface;

class FileValidationCancelListener implements DialogInterface.OnCancelListener {

    final FileValidationTask task;

    FileValidationCancelListener(FileValidationTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.cancel();
    }
}
