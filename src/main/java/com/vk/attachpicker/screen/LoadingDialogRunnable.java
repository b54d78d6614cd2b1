/*
 * Delayed task that creates and shows the loading dialog for a sticker image load. It keeps the
 * dialog in the shared reference so the load's completion handlers can dismiss it.
 */
package com.vk.attachpicker.screen;

import android.app.Activity;
import android.app.Dialog;

import com.vk.attachpicker.widget.LoadingDialog;
import com.vk.core.simplescreen.BaseScreen;

import java.util.concurrent.atomic.AtomicReference;

class LoadingDialogRunnable implements Runnable {

    final AtomicReference dialogRef;
    final EditorScreen$StickerListener listener;

    LoadingDialogRunnable(EditorScreen$StickerListener listener, AtomicReference dialogRef) {
        this.listener = listener;
        this.dialogRef = dialogRef;
    }

    @Override
    public void run() {
        Activity activity = ((BaseScreen) listener.editorScreen).getActivity();
        // If the screen has no activity, nothing is shown and the reference stays null.
        if (activity != null) {
            dialogRef.set(LoadingDialog.create(activity, Integer.valueOf(2131888801)));
            ((Dialog)dialogRef.get()).show();
        }
    }
}
