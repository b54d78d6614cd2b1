/*
 * Holds the arguments of one bitmap sticker add. When the image has loaded, it passes them,
 * together with the bitmap, to the listener's addBitmapSticker in the order they were given here.
 */
package com.vk.attachpicker.screen;

import android.graphics.Bitmap;

import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Puts a loaded sticker image on the editor's stickers layer.
 */
class ImageLoadCallback implements Consumer<Bitmap> {

    private final EditorScreen$StickerListener listener;
    private final Runnable showDialog;
    private final AtomicReference dialogRef;
    private final boolean isEmojiSticker;
    private final String assist;

    ImageLoadCallback(EditorScreen$StickerListener listener, Runnable showDialog, AtomicReference dialogRef, boolean isEmojiSticker, String assist) {
        this.listener = listener;
        this.showDialog = showDialog;
        this.dialogRef = dialogRef;
        this.isEmojiSticker = isEmojiSticker;
        this.assist = assist;
    }

    @Override
    public void accept(Bitmap bitmap) throws Exception {
        listener.addBitmapSticker(showDialog, dialogRef, isEmojiSticker, assist, bitmap);
    }
}
