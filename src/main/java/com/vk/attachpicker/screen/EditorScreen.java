/*
 * Builds a black frame holding three things: the stickers layer with the photo as its child, a
 * sticker panel at the top that stays hidden until Stickers is tapped, and a bar of three buttons
 * at the bottom end. Stickers loads the recent stickers into the panel, and tapping one goes to
 * the sticker listener. Text opens the text dialog, whose result is centred on the layer. Done
 * stays disabled until onStickerAdded runs; it then draws the layer to a bitmap and collects the
 * texts' tap areas.
 */
package com.vk.attachpicker.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import b.h.c.z.StickersGetRecentStickers;
import com.vk.attachpicker.stickers.ISticker;
import com.vk.attachpicker.stickers.StickersDrawingViewGroup;
import com.vk.attachpicker.stickers.text.TextSticker;
import com.vk.attachpicker.stickers.text.TextStickerDialog;
import com.vk.attachpicker.stickers.text.TextStickerInfo;
import com.vk.attachpicker.stickers.selection.model.Sticker;
import com.vk.core.simplescreen.BaseScreen;
import com.vk.core.util.Screen;
import com.vk.core.util.ToastUtils;
import com.vk.dto.stickers.StickerItem;
import com.vk.dto.stories.model.clickable.ClickableSticker;
import com.vk.imageloader.view.VKImageView;
import com.vtosters.lite.R;

import io.reactivex.disposables.Disposable;

import org.json.JSONArray;

import java.util.List;

/**
 * The photo editor: puts stickers, picked among the user's recent ones, and texts on a photo; Done
 * hands the photo with its stickers, and the tap areas of the texts' mentions and hashtags, to the
 * listener.
 */
public class EditorScreen extends BaseScreen {

    /** The result's tap areas, as the JSON array of {@link ClickableSticker#toJson()}. */
    public static final String EXTRA_CLICKABLE_STICKERS = "clickable_stickers";

    /** Receives the edited photo and the tap areas on it. */
    public interface OnDoneListener {
        void onDone(Bitmap edited, JSONArray clickableStickers);
    }

    /**
     * close() removes everything still queued on this handler.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    StickersDrawingViewGroup stickersDrawingView;
    private final Bitmap bitmap;
    private final OnDoneListener onDoneListener;
    /**
     * Gets this screen, so the picked stickers it receives can reach the editor.
     */
    private final EditorScreen$StickerListener stickerListener = new EditorScreen$StickerListener(this);
    private LinearLayout stickerPanel;
    private Button doneButton;
    /**
     * The running recent-stickers request. It is disposed before a new one starts and when the
     * screen closes.
     */
    private Disposable stickersRequest;

    public EditorScreen(Bitmap bitmap, OnDoneListener onDoneListener) {
        this.bitmap = bitmap;
        this.onDoneListener = onDoneListener;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        stickersDrawingView = new StickersDrawingViewGroup(context);
        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        stickersDrawingView.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(stickersDrawingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        stickerPanel = new LinearLayout(context);
        stickerPanel.setBackgroundColor(0xcc000000);
        stickerPanel.setVisibility(View.GONE);
        root.addView(stickerPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bar = new LinearLayout(context);
        Button stickers = new Button(context);
        stickers.setText(R.string.attach_stickers);
        stickers.setOnClickListener(v -> showStickerSelector());
        bar.addView(stickers);
        Button text = new Button(context);
        text.setText(R.string.attach_text);
        text.setOnClickListener(v -> new TextStickerDialog(context, false, this::addTextSticker, null, true).show());
        bar.addView(text);
        doneButton = new Button(context);
        doneButton.setText(R.string.attach_apply);
        doneButton.setEnabled(false);
        // The bitmap and the tap areas are both taken from the layer as it stands at the moment of
        // the tap.
        doneButton.setOnClickListener(v -> onDoneListener.onDone(render(), clickableStickers()));
        bar.addView(doneButton);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        return root;
    }

    private void showStickerSelector() {
        // The panel shows at once, keeping its old stickers until the new list arrives. Disposing
        // the earlier request keeps two responses from both filling it. On an error a toast
        // appears and the panel stays open.
        setStickerPanelVisible(true);
        if (stickersRequest != null) {
            stickersRequest.dispose();
        }
        stickersRequest = new StickersGetRecentStickers().toUiObservable()
                .subscribe(this::showStickers, error -> ToastUtils.show(R.string.attach_common_error));
    }

    private void showStickers(List<? extends StickerItem> items) {
        // Clearing first keeps repeated opens from stacking up rows; each sticker is a 64dp
        // square.
        stickerPanel.removeAllViews();
        int size = Screen.dp(64);
        for (StickerItem item : items) {
            VKImageView view = new VKImageView(stickerPanel.getContext());
            view.load(item.getImageUrl());
            view.setContentDescription(String.valueOf(item.getId()));
            // The sticker is built from the item's id and image, with empty assist words.
            view.setOnClickListener(v -> stickerListener.onStickerSelected(new Sticker(item.getId(), item.getImageUrl(), "")));
            stickerPanel.addView(view, size, size);
        }
    }

    private void addTextSticker(CharSequence text, TextStickerInfo info) {
        // Text that is only whitespace adds nothing and leaves Done as it was.
        if (TextUtils.isEmpty(text.toString().trim())) {
            return;
        }
        int width = stickersDrawingView.getWidth();
        // The width never drops below 1, even when the layer has not been laid out yet.
        TextSticker sticker = new TextSticker(new SpannableString(text), info, Math.max(1, width - 2 * TextStickerDialog.horizontalPadding));
        // Centres the laid-out text: a layer 1080 wide with text 400 wide puts it at x 340.
        sticker.getStickerMatrix().setTranslate((width - sticker.getLayout().getWidth()) / 2f, (stickersDrawingView.getHeight() - sticker.getLayout().getHeight()) / 2f);
        stickersDrawingView.addSticker(sticker);
        onStickerAdded();
    }

    private JSONArray clickableStickers() {
        JSONArray result = new JSONArray();
        for (ISticker sticker : stickersDrawingView.getStickers()) {
            // Only text stickers have tap areas, and a null list adds nothing. Each area goes into
            // one flat array, in the order the stickers were added.
            List<ClickableSticker> clickables = sticker instanceof TextSticker ? ((TextSticker) sticker).clickables() : null;
            if (clickables != null) {
                for (ClickableSticker clickable : clickables) {
                    result.put(clickable.toJson());
                }
            }
        }
        return result;
    }

    private Bitmap render() {
        // Each side is kept at least 1, since Bitmap.createBitmap rejects zero sizes. Drawing the
        // layer paints the photo and then the stickers over it. The root's black is not part of
        // the layer, so any area the photo leaves uncovered stays transparent.
        Bitmap result = Bitmap.createBitmap(Math.max(1, stickersDrawingView.getWidth()), Math.max(1, stickersDrawingView.getHeight()), Bitmap.Config.ARGB_8888);
        stickersDrawingView.draw(new Canvas(result));
        return result;
    }

    void hideStickerSelector() {
        setStickerPanelVisible(false);
    }

    /**
     * Package-private, so code of this package can call it, like the other helpers below.
     */
    void setStickerPanelVisible(boolean visible) {
        stickerPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Emoji are offered in the sticker panel. */
    void setEmojiPanelVisible(boolean visible) {
        setStickerPanelVisible(visible);
    }

    void onStickerAdded() {
        // No shown path disables Done again once a sticker is on.
        doneButton.setEnabled(true);
    }

    @Override
    public void close() {
        // Removes all pending work and disposes the request, so no callback can touch the views
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (stickersRequest != null) {
            stickersRequest.dispose();
        }
        super.close();
    }
}
