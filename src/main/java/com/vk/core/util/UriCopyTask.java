/*
 * Copies the content behind a Uri into a temp file on a background thread while a cancelable
 * progress dialog is shown, then keeps the copy only if it reads as an image or as audio or video.
 * The file gets an extension taken from the detected MIME type, and a non-empty result goes to
 * onFileReady. Any failure or non-media content goes to onError. onPreExecute must create the
 * dialog before onPostExecute dismisses it.
 */
package com.vk.core.util;

import android.app.Activity;
import android.net.Uri;

import b.h.g.k.VKProgressDialog;
import b.h.g.m.FileUtils;

import com.vk.attachpicker.util.AsyncTask;
import com.vk.attachpicker.widget.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class UriCopyTask extends AsyncTask<Uri, Float, File> {
    final Activity activity;
    final IntentUtils.FileResultCallback callback;
    private VKProgressDialog progressDialog;
    final Uri uri;

    UriCopyTask(Activity activity, IntentUtils.FileResultCallback fileResultCallback, Uri uri) {
        this.activity = activity;
        this.callback = fileResultCallback;
        this.uri = uri;
    }

    @Override
    protected File doInBackground(Uri... uris) throws Throwable {
        // The temp file and its output stream are created before the try, so a failure here is
        // thrown out of doInBackground rather than turned into null.
        File file = FileUtils.createTempFile();
        FileOutputStream outputStream = new FileOutputStream(file);
        InputStream inputStream = null;
        boolean isMedia;
        File result;
        try {
            // openInputStream can return null; the read below then throws and is handled like any
            // other failure.
            inputStream = this.activity.getContentResolver().openInputStream(this.uri);
            byte[] buffer = new byte[1024];
            // Copy until the end of the stream or until the task is cancelled
            while (true) {
                // read returns -1 at end of stream, and only the bytes actually read are written,
                // so a short last chunk is copied exactly.
                int read = inputStream.read(buffer, 0, 1024);
                if (read == -1 || isCancelled()) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            String imageMimeType = IntentUtils.readMimeType(file);
            String mediaMimeType = IntentUtils.getMediaMimeType(file);
            isMedia = imageMimeType != null || mediaMimeType != null;
            // The image type wins when both probes succeed; when neither does, the IOException
            // sends control to the cleanup below.
            if (imageMimeType == null) {
                if (mediaMimeType == null) {
                    throw new IOException("Not an media");
                }
                result = IntentUtils.renameWithExtension(file, mediaMimeType);
            } else {
                result = IntentUtils.renameWithExtension(file, imageMimeType);
            }
        } catch (Throwable e) {
            try {
                // On any failure the temp file is deleted and both streams are closed before
                // returning null.
                FileUtils.deleteFile(file);
            } finally {
                FileUtils.Companion.closeQuietly(inputStream);
                FileUtils.Companion.closeQuietly(outputStream);
            }
            return null;
        }
        FileUtils.Companion.closeQuietly(inputStream);
        FileUtils.Companion.closeQuietly(outputStream);
        // result may be the unrenamed temp file if renaming failed, and an empty copy is rejected
        // here.
        if (isMedia && result != null && result.length() > 0L) {
            return result;
        }
        return null;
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
        this.progressDialog.setOnCancelListener(new UriCopyCancelListener(this));
        this.progressDialog.show();
    }
}
