/*
 * Connects the sticker selection panel to the editor screen: choosing a sticker, an emoji or a
 * sticker URL starts an asynchronous bitmap load, and the loaded bitmap is added to the drawing
 * view as a BitmapSticker. Each load posts a loading-dialog task on the editor's handler with a
 * delay, so the dialog appears only if the load is still running by then. The failure path shown
 * here, and addBitmapSticker, remove that task and dismiss whatever dialog the shared
 * AtomicReference holds. Loading runs on the IO scheduler and results arrive on the main thread,
 * where the views are changed.
 */
package com.vk.attachpicker.screen;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.vk.api.photos.PhotosAddEditorRecentSticker;
import com.vk.attachpicker.stickers.BitmapSticker;
import com.vk.attachpicker.stickers.StickersDrawingViewGroup;
import com.vk.attachpicker.stickers.selection.SelectionStickerListener;
import com.vk.attachpicker.stickers.selection.model.Sticker;
import com.vk.attachpicker.widget.LoadingDialog;
import com.vk.core.util.DebugUtils;
import com.vk.core.util.ToastUtils;
import com.vk.dto.stories.model.GifItem;
import com.vk.dto.stories.model.StickerType;
import com.vk.imageloader.VKImageLoader;
import com.vk.stories.clickable.models.time.TimeStickerInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicReference;

class EditorScreen$StickerListener implements SelectionStickerListener {

    /**
     * Loads that finish sooner than this never show a dialog, because the posted task is removed
     * before it runs.
     */
    private static final long LOADING_DIALOG_DELAY_MS = 300;

    final EditorScreen editorScreen;

    EditorScreen$StickerListener(EditorScreen page) {
        this.editorScreen = page;
    }

    @Override
    public void onDefaultAction() {
        DebugUtils.notImplemented();
    }

    @Override
    public void onEmojiSelected(String str, int i) {
        // The emoji index becomes the assist string, for example 5 becomes "5".
        loadStickerImage(str, true, String.valueOf(i));
    }

    @Override
    public void onFlagChanged(boolean z) {
        DebugUtils.notImplemented();
    }

    private void loadStickerImage(String url, boolean isEmojiSticker, String assist) {
        // Set only if LoadingDialogRunnable actually runs; for a fast load it stays null.
        AtomicReference dialogRef = new AtomicReference();
        Runnable showDialog = new LoadingDialogRunnable(this, dialogRef);
        this.editorScreen.handler.postDelayed(showDialog, LOADING_DIALOG_DELAY_MS);
        // The success consumer gets the same runnable and dialog reference that the error path
        // cleans up below.
        VKImageLoader.loadBitmap(Uri.parse(url)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ImageLoadCallback(this, showDialog, dialogRef, isEmojiSticker, assist), error -> {
            // Removing the task first keeps the dialog from appearing after the failure has been
            // handled.
            this.editorScreen.handler.removeCallbacks(showDialog);
            LoadingDialog.dismiss((Dialog)dialogRef.get());
            ImageLoadErrorHandler.INSTANCE.accept(error);
        });
    }

    /**
     * The throwable is ignored; the user sees a fixed toast message.
     */
    static void showLoadError(Throwable e) throws Exception {
        ToastUtils.show(2131888803);
    }

    @Override
    public void onGifSelected(GifItem gifItem) {
        DebugUtils.notImplemented();
    }

    @Override
    public void onReset() {
        DebugUtils.notImplemented();
    }

    @Override
    public void onPause() {
        DebugUtils.notImplemented();
    }

    @Override
    public void onResume() {
        DebugUtils.notImplemented();
    }

    /**
     * timeouter is the delayed dialog task posted in loadStickerImage; it is removed before the
     * view changes so no dialog appears over the added sticker.
     */
    public void addBitmapSticker(Runnable timeouter, AtomicReference dialogRef, boolean isEmojiSticker, String str, Bitmap bitmap) throws Exception {
        this.editorScreen.handler.removeCallbacks(timeouter);
        LoadingDialog.dismiss((Dialog)dialogRef.get());
        this.editorScreen.hideStickerSelector();
        // Base size is the shorter measured side of the drawing view, for example 1080 by 1920
        // gives 1080, or 540 for an emoji; an unmeasured view gives 0.
        int bitmapSize = Math.min(((ViewGroup)this.editorScreen.stickersDrawingView).getMeasuredWidth(), ((ViewGroup)this.editorScreen.stickersDrawingView).getMeasuredHeight());
        // Emoji are drawn at half the size of regular stickers
        if (isEmojiSticker) {
            bitmapSize /= 2;
        }
        this.editorScreen.stickersDrawingView.addSticker(new BitmapSticker(bitmap, bitmapSize, isEmojiSticker ? StickerType.EMOJI : StickerType.STICKER, str));
        this.editorScreen.onStickerAdded();
        // Only the panel that matches the sticker kind is closed.
        if (isEmojiSticker) {
            this.editorScreen.setEmojiPanelVisible(false);
        } else {
            this.editorScreen.setStickerPanelVisible(false);
        }
    }

    @Override
    public void onStart() {
        DebugUtils.notImplemented();
    }

    @Override
    public void onStop() {
        DebugUtils.notImplemented();
    }

    @Override
    public void onUndo() {
        DebugUtils.notImplemented();
    }

    @Override
    public void onRedo() {
        DebugUtils.notImplemented();
    }

    @Override
    public void close() {
        this.editorScreen.hideStickerSelector();
    }

    @Override
    public void onTimeStickerSelected(@Nullable TimeStickerInfo timeStickerInfo) {
        DebugUtils.notImplemented();
    }

    @Override
    public void onStickerSelected(Sticker sticker) {
        // Both the result and any error of this request are discarded, so the image load below
        // does not wait on it.
        new PhotosAddEditorRecentSticker(sticker.getId()).toObservable().subscribe(added -> { }, error -> { });
        // Catalogue stickers load as non-emoji: full size, and the sticker panel is closed.
        loadStickerImage(sticker.getUrl(), false, sticker.getAssist());
    }

    @Override
    public void onStickerUrlSelected(String url, String assist) {
        // Stickers picked by URL are handled as emoji, so they are drawn at half size and the
        // emoji panel is closed.
        loadStickerImage(url, true, assist);
    }
}
