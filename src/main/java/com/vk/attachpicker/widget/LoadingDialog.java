/*
 * Builds an indeterminate progress dialog that is not yet shown, and dismisses one without failing
 * when it is null, hidden, or can no longer be dismissed.
 */
package com.vk.attachpicker.widget;

import android.app.Activity;
import android.app.Dialog;

import b.h.g.k.VKProgressDialog;

/**
 * The cancelable "please wait" progress dialog of long media jobs.
 */
public final class LoadingDialog {
    private LoadingDialog() {
    }

    public static VKProgressDialog create(Activity activity, Integer messageResId) {
        VKProgressDialog dialog = new VKProgressDialog(activity);
        dialog.setIndeterminate(true);
        // Back cancels the dialog, but touches outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        if (messageResId != null) {
            dialog.setMessage(activity.getString(messageResId));
        }
        return dialog;
    }

    public static void dismiss(Dialog dialog) {
        // A null or hidden dialog is left alone.
        if (dialog != null && dialog.isShowing()) {
            try {
                // Runtime exceptions are swallowed, such as the one raised when the window is no
                // longer attached.
                dialog.dismiss();
            } catch (RuntimeException ignored) {
            }
        }
    }
}
