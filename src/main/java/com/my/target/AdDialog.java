/*
 * Shows an ad in a black full-screen dialog and forwards its lifecycle to the engine given at
 * construction. The engine is told of creation, with an empty content frame to fill, then of
 * window focus changes and of dismissal. hideStatusBar sets the fullscreen flag on the window when
 * it exists.
 */
package com.my.target;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A full-screen dialog that shows an ad; the ad's engine fills it.
 */
public final class AdDialog extends Dialog {
    /** What an engine does with the dialog's lifecycle. */
    public interface AdDialogListener {
        /**
         * Called from onCreate, once the frame is the content view and the window is black and
         * full size.
         */
        void onDialogCreate(@NonNull AdDialog dialog, @NonNull FrameLayout contentFrame);

        /** Window focus changed. */
        void onWindowFocusChanged(boolean isWindowFocused);

        /** Dismissed. */
        void onDialogDismiss();
    }

    @NonNull
    private final AdDialogListener engine;

    public AdDialog(@NonNull final AdDialogListener engine, @NonNull Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.engine = engine;
        // Set in the constructor so every dismissal, whether by cancel, back key or dismiss(),
        // reaches the engine.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                engine.onDialogDismiss();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrame = new FrameLayout(getContext());
        // The frame becomes the content view before the engine is called, so it is already in the
        // dialog when the engine fills it.
        setContentView(contentFrame);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            // Makes the window fill the screen in both directions; without a window both steps are
            // skipped, but the engine is still called.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        engine.onDialogCreate(this, contentFrame);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The dialog's own focus handling runs first, then the engine learns of the change.
        engine.onWindowFocusChanged(hasFocus);
    }

    public void hideStatusBar() {
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
