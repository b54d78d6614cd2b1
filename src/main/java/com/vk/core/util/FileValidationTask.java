/*
 * Checks on a background thread that a local file is a non-empty image, audio or video file while
 * a cancelable progress dialog is shown. onPreExecute creates the dialog that onPostExecute later
 * dismisses, and the result (the file or null) decides between onFileReady and onError.
 */
package com.vk.core.util;

import android.app.Activity;

import b.h.g.k.VKProgressDialog;

import com.vk.attachpicker.util.AsyncTask;
import com.vk.attachpicker.widget.LoadingDialog;

import java.io.File;

final class FileValidationTask extends AsyncTask<File, Float, File> {
    final Activity activity;
    final IntentUtils.FileResultCallback callback;
    final File file;
    private VKProgressDialog progressDialog;

    FileValidationTask(Activity activity, IntentUtils.FileResultCallback fileResultCallback, File file) {
        this.activity = activity;
        this.callback = fileResultCallback;
        this.file = file;
    }

    @Override
    protected File doInBackground(File... files) {
        // The varargs argument is ignored and the field is checked instead; for a null file both
        // probes catch their exception and return null, so the result is null.
        boolean isMedia = IntentUtils.readMimeType(this.file) != null || IntentUtils.getMediaMimeType(this.file) != null;
        return (!isMedia || this.file == null || this.file.length() <= 0) ? null : this.file;
    }

    @Override
    protected void onPostExecute(File file) {
        this.progressDialog.dismiss();
        if (file != null) {
            this.callback.onFileReady(file);
        } else {
            this.callback.onError();
        }
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog = LoadingDialog.create(this.activity, Integer.valueOf(2131888801));
        this.progressDialog.setOnCancelListener(new FileValidationCancelListener(this));
        this.progressDialog.show();
    }
}
