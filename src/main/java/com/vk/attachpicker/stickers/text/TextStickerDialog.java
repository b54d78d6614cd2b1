/*
 * Runs the editor for a story text sticker, keeping one mutable TextStickerInfo that every control
 * writes into before applyStyles pushes it to the edit text. Three CycleDataSwitchers (alignment,
 * font, background) and the size seek bar each update their own fields of that info in their
 * callbacks. Changing the font swaps the list of background choices and recomputes the text size
 * from the seek bar. The done button, the back key and a tap outside the text all end in
 * submitText, which hands text and info to the SubmitListener and dismisses. onDismiss then stops
 * the keyboard workaround, disposes the progress subscription, releases the optional delegate and
 * restores the host activity's resize mode.
 */
package com.vk.attachpicker.stickers.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.text.InputType;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.rd.PageIndicatorView;
import com.vk.attachpicker.Picker;
import com.vk.attachpicker.drawing.DrawingColors;
import com.vk.attachpicker.stickers.StickerDialogUtils;
import com.vk.attachpicker.stickers.StickersCounter;
import com.vk.attachpicker.stickers.text.delegates.TextDialogClickableDelegate;
import com.vk.attachpicker.widget.BackPressEditText;
import com.vk.attachpicker.widget.ColorSelectorListenerDefaults;
import com.vk.attachpicker.widget.ColorSelectorView;
import com.vk.core.util.AndroidBug5497Workaround;
import com.vk.core.util.KeyboardUtils;
import com.vk.core.util.Screen;
import com.vk.stories.util.CycleDataSwitcher;
import com.vk.stories.views.CreateStoryEditText;
import com.vk.stories.views.StorySeekBar;
import com.vk.stories.views.TextStickerFrameLayout;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Диалог добавления текстового стикера
 */
public class TextStickerDialog extends Dialog implements OnDismissListener {

    /**
     * Shared source for picking a random font in createDefaultInfo.
     */
    private static final Random random = new Random();

    /**
     * Start and end padding of the edit text, in pixels converted from dp.
     */
    public static final int horizontalPadding = Screen.dp(40);

    /**
     * Paired by index with alignmentIcons, so both arrays must keep the same order and length.
     */
    private static final Layout.Alignment[] alignments = new Layout.Alignment[]{
            Layout.Alignment.ALIGN_CENTER,
            Layout.Alignment.ALIGN_OPPOSITE,
            Layout.Alignment.ALIGN_NORMAL
    };

    private static final Integer[] alignmentIcons = new Integer[]{
            R.drawable.ic_alignment_center_white_24,
            R.drawable.ic_alignment_right_white_24,
            R.drawable.ic_alignment_left_white_24
    };

    public interface SubmitListener {
        void submit(CharSequence text, TextStickerInfo info);
    }

    private CreateStoryEditText editText;
    private ColorSelectorView colorSelector;

    private PageIndicatorView pageIndicator;
    private StorySeekBar seekBar;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Receives the text and the live info object on every submission path.
     */
    private final SubmitListener submitListener;
    private final StickersCounter stickersCounter;

    private OnDismissListener dismissListener;
    /**
     * Created only when forceSystemTheme is true; started in show and stopped in onDismiss.
     */
    private AndroidBug5497Workaround keyboardWorkaround;

    private CycleDataSwitcher<Layout.Alignment, Integer> alignmentSwitcher;
    private CycleDataSwitcher<FontStyle, Integer> fontSwitcher;
    /**
     * Starts with no items and is filled from the current font's background styles.
     */
    private CycleDataSwitcher<BackgroundStyle, Void> backgroundSwitcher;

    /**
     * Mutated in place by every control; the same instance is handed to the SubmitListener.
     */
    private TextStickerInfo info;
    private Disposable progressSubscription;
    /**
     * Set by skipAnimation; read once when showViews runs after the first draw.
     */
    private boolean animationSkipped;

    @Nullable
    private TextDialogClickableDelegate clickableDelegate;

    /**
     * Picks a random font and the first palette color, centered.
     */
    private static TextStickerInfo createDefaultInfo() {
        int fontNumber = random.nextInt(StoryFontStyles.STYLES.length);
        return new TextStickerInfo(StoryFontStyles.STYLES[fontNumber], DrawingColors.COLORS[0], Layout.Alignment.ALIGN_CENTER);
    }

    /**
     * Starts with empty text and a random default style.
     */
    public TextStickerDialog(Context context, boolean forceSystemTheme, SubmitListener submitListener, @Nullable StickersCounter stickersCounter, boolean needsClickableDelegate) {
        this(context, forceSystemTheme, "", createDefaultInfo(), submitListener, stickersCounter, needsClickableDelegate);
    }

    /**
     * A null info is replaced by a random default, so info is non-null for the rest of the
     * dialog's life.
     */
    public TextStickerDialog(Context context, boolean forceSystemTheme, CharSequence text, TextStickerInfo info, SubmitListener submitListener, @Nullable StickersCounter stickersCounter, boolean needsClickableDelegate) {
        super(context, StickerDialogUtils.getDialogTheme(forceSystemTheme));

        this.submitListener = submitListener;
        this.stickersCounter = stickersCounter;
        this.info = info;

        if (this.info == null) {
            this.info = createDefaultInfo();
        }

        // Gives the dialog window its enter and exit animation and lets it resize for the
        // keyboard.
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.StickerDialogAnimation);
            KeyboardUtils.setAdjustResize(window);
        }

        // Stops the underlying activity from resizing while the dialog is open; onDismiss sets it
        // back to adjust-resize.
        if (context instanceof Activity) {
            KeyboardUtils.setAdjustNothing(((Activity) context).getWindow());
        }

        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_text_stickers_edit, null);
        setContentView(rootView);

        if (forceSystemTheme) {
            keyboardWorkaround = new AndroidBug5497Workaround(getWindow(), rootView);
        }

        editText = findViewById(R.id.dialog_text_stickers_edit_text);
        colorSelector = findViewById(R.id.dialog_text_stickers_color_selector);
        coordinatorLayout = findViewById(R.id.dialog_text_stickers_coordinator_layout);

        findViewById(R.id.dialog_text_stickers_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitText();
            }
        });

        seekBar = findViewById(R.id.dialog_text_stickers_seek_bar);
        // Maps seek bar progress (0 to 1) onto the current font's size range. For example, with a
        // minimum of 20, a maximum of 60 and progress 0.4, the size is ceil(20 + 40 × 0.4) = 36.
        // The progress is also stored on the font so it is kept when switching fonts.
        progressSubscription = seekBar.observeProgress().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Float>() {
            @Override
            public void accept(Float progress) throws Exception {
                final FontStyle currentFontStyle = fontSwitcher.getCurrent();
                TextStickerDialog.this.info.textSize = (int) Math.ceil(currentFontStyle.getMinSize() + (currentFontStyle.getMaxSize() - currentFontStyle.getMinSize()) * progress);
                fontSwitcher.getCurrent().setProgress(progress);
                applyStyles();
            }
        });

        TextStickerFrameLayout textStickerFrameLayout = findViewById(R.id.dialog_text_stickers_frame_layout);
        // Pinch scaling nudges the seek bar instead of scaling directly. For example, progress 0.5
        // with scaleFactor 1.1 becomes 0.5 − (1 − 1.1) = 0.6, and a factor of 0.9 gives 0.4.
        textStickerFrameLayout.setOnScaleListener(new TextStickerFrameLayout.OnScaleListener() {
            @Override
            public void onScale(float scaleFactor) {
                float progress = seekBar.getProgress();
                seekBar.setProgress(progress - (1.0f - scaleFactor));
            }
        });

        // Swiping right moves left to center to right, and swiping left moves right to center to
        // left. At either end the swipe returns false, so the event counts as unhandled.
        textStickerFrameLayout.setOnSwipeListener(new TextStickerFrameLayout.OnSwipeListener() {

            /**
             * @return true - если действие обработано
             */
            @Override
            public boolean onSwipeRight() {
                Layout.Alignment currentAlignment = alignmentSwitcher.getCurrent();
                if (currentAlignment == Layout.Alignment.ALIGN_NORMAL) {
                    alignmentSwitcher.setCurrent(Layout.Alignment.ALIGN_CENTER);
                    return true;
                } else if (currentAlignment == Layout.Alignment.ALIGN_CENTER) {
                    alignmentSwitcher.setCurrent(Layout.Alignment.ALIGN_OPPOSITE);
                    return true;
                }
                return false;
            }

            /**
             * @return true - если действие обработано
             */
            @Override
            public boolean onSwipeLeft() {
                Layout.Alignment currentAlignment = alignmentSwitcher.getCurrent();
                if (currentAlignment == Layout.Alignment.ALIGN_OPPOSITE) {
                    alignmentSwitcher.setCurrent(Layout.Alignment.ALIGN_CENTER);
                    return true;
                } else if (currentAlignment == Layout.Alignment.ALIGN_CENTER) {
                    alignmentSwitcher.setCurrent(Layout.Alignment.ALIGN_NORMAL);
                    return true;
                }
                return false;
            }
        });

        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setPaddingRelative(horizontalPadding, Screen.dp(80), horizontalPadding, Screen.dp(100));
        editText.setText(text);

        // Runs only on the first pre-draw because it removes itself. It opens the keyboard, puts
        // the caret after the existing text and fades the controls in 300 ms later. Returning true
        // lets that draw go ahead.
        editText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                editText.getViewTreeObserver().removeOnPreDrawListener(this);
                KeyboardUtils.showKeyboard(editText);
                editText.setSelection(editText.getText().length());
                Picker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showViews();
                    }
                }, 300);
                return true;
            }
        });

        ((BackPressEditText) editText).setCallback(new BackPressEditText.Callback() {
            @Override
            public void onBackPressed() {
                submitText();
            }
        });

        editText.setOnOutsideTextAreaClicked(new CreateStoryEditText.OnOutsideTextAreaClickListener() {
            @Override
            public void onOutsideTextAreaClicked() {
                submitText();
            }
        });

        editText.setTopOutsideAreaMargin(Screen.dp(52));

        // A color tap writes the color into info and restyles the text; position selection is left
        // to the shared default handling.
        colorSelector.setOnColorSelectedListener(new ColorSelectorView.OnColorSelectedListener() {
            @Override
            public void onPositionSelected(int position) {
                ColorSelectorListenerDefaults.onPositionSelected(this, position);
            }

            @Override
            public void onColorSelected(int color) {
                TextStickerDialog.this.info.color = color;
                applyStyles();
            }
        });
        pageIndicator = findViewById(R.id.dialog_text_stickers_page_indicator);
        // The indicator pages through the color selector, whose alpha it shares in hideViews and
        // showViews.
        pageIndicator.setViewPager(colorSelector);

        final ImageView backgroundButton = findViewById(R.id.dialog_text_stickers_background_button);
        // When a background is chosen, it writes its values into info and shows its own icon on
        // the button.
        Function2<BackgroundStyle, Void, Unit> backgroundSelected = new Function2<BackgroundStyle, Void, Unit>() {
            @Override
            public Unit invoke(BackgroundStyle style, Void aVoid) {
                style.applyTo(TextStickerDialog.this.info);
                backgroundButton.setImageResource(style.getIconRes());
                applyStyles();
                return null;
            }
        };
        backgroundSwitcher = new CycleDataSwitcher<>(new BackgroundStyle[0], null, backgroundSelected);
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundSwitcher.next();
            }
        });

        final TextView fontLabel = findViewById(R.id.dialog_text_stickers_text_label);
        // On a font change, the old background is read before setItems replaces the list, so the
        // closest matching background in the new font's list can be chosen. The current seek bar
        // progress carries over to the new font, and the text size is recomputed with the same
        // formula as the seek bar handler.
        fontSwitcher = new CycleDataSwitcher<>(StoryFontStyles.STYLES, StoryFontStyles.NAMES, new Function2<FontStyle, Integer, Unit>() {
            @Override
            public Unit invoke(FontStyle style, Integer resId) {
                BackgroundStyle currentBackgroundDrawable = backgroundSwitcher.getCurrent();
                BackgroundStyle[] backgroundDrawables = style.getBackgroundStyles();
                backgroundSwitcher.setItems(backgroundDrawables, null);
                backgroundSwitcher.setCurrent(style.getMatchingBackground(currentBackgroundDrawable));
                style.setProgress(seekBar.getProgress());
                style.applyTo(TextStickerDialog.this.info);

                TextStickerDialog.this.info.textSize = (int) Math.ceil(style.getMinSize() + (style.getMaxSize() - style.getMinSize()) * seekBar.getProgress());

                fontLabel.setText(resId);
                applyStyles();
                return null;
            }
        });
        fontLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontSwitcher.next();
            }
        });

        final ImageView alignmentButton = findViewById(R.id.dialog_text_stickers_alignment_button);
        // Alignment choices cycle in the order of the alignments array, and each one sets its
        // paired icon and spoken description.
        alignmentSwitcher = new CycleDataSwitcher<>(alignments, alignmentIcons, new Function2<Layout.Alignment, Integer, Unit>() {
            @Override
            public Unit invoke(Layout.Alignment alignment, Integer drawableId) {
                TextStickerDialog.this.info.alignment = alignment;
                alignmentButton.setImageResource(drawableId);

                setAlignmentDescription(alignmentButton, alignment);

                applyStyles();
                return null;
            }
        });
        alignmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alignmentSwitcher.next();
            }
        });

        // The optional delegate adds its suggestion and hint views to the coordinator layout and
        // is notified on submit and dismiss.
        if (needsClickableDelegate) {
            clickableDelegate = new TextDialogClickableDelegate(this);
            coordinatorLayout.addView(clickableDelegate.createSuggestionsView(coordinatorLayout));
            coordinatorLayout.addView(clickableDelegate.createHintView(coordinatorLayout));
        }

        // Initial state is rebuilt from info. Because the font callback reads seekBar.getProgress,
        // the progress is set before the font is selected, and the background list is filled
        // before the stored backgroundId is looked up in it.
        FontStyle currentFontStyle = StoryFontStyles.forTypeface(this.info.typeface);
        BackgroundStyle[] backgroundDrawables = currentFontStyle.getBackgroundStyles();
        seekBar.setProgress((this.info.textSize - currentFontStyle.getMinSize()) / (currentFontStyle.getMaxSize() - currentFontStyle.getMinSize()));
        // progressFor maps the stored size back into 0 to 1. For example, a size of 40 in a 20–60
        // range gives 0.5.
        seekBar.setProgress(this.info.progressFor(currentFontStyle));
        backgroundSwitcher.setItems(backgroundDrawables, null);
        backgroundSwitcher.setCurrent(StoryBackgroundStyles.findById(backgroundDrawables, this.info.backgroundId));
        fontSwitcher.setCurrent(currentFontStyle);

        colorSelector.setSelectedColor(this.info.color);
        alignmentSwitcher.setCurrent(this.info.alignment);

        applyStyles();

        // Controls start fully transparent and are faded in by showViews after the first draw.
        hideViews();
        // The dialog registers itself through super because the override below only stores an
        // external listener, which onDismiss then forwards to.
        super.setOnDismissListener(this);
    }

    /**
     * Sets the accessibility description to match the alignment icon.
     */
    private void setAlignmentDescription(ImageView alignmentView, Layout.Alignment alignment) {
        switch (alignment) {
            case ALIGN_CENTER:
                alignmentView.setContentDescription(getContext().getString(R.string.vkim_alignment_center));
                break;
            case ALIGN_NORMAL:
                alignmentView.setContentDescription(getContext().getString(R.string.vkim_alignment_left));
                break;
            case ALIGN_OPPOSITE:
                alignmentView.setContentDescription(getContext().getString(R.string.vkim_alignment_right));
                break;
        }
    }

    /**
     * Submission order: the delegate sees the edit text first, then the listener gets the text and
     * the shared info. After that the keyboard is hidden and dismiss triggers the cleanup in
     * onDismiss.
     */
    private void submitText() {
        if (clickableDelegate != null) {
            clickableDelegate.onTextSubmitted(editText);
        }
        submitListener.submit(editText.getText(), info);
        KeyboardUtils.hideKeyboard(getContext());
        dismiss();
    }

    private void hideViews() {
        editText.setAlpha(0.0f);
        colorSelector.setAlpha(0.0f);
        seekBar.setAlpha(0.0f);
        pageIndicator.setAlpha(0.0f);
    }

    /**
     * The edit text and seek bar always fade in. After skipAnimation, the color selector and page
     * indicator keep the zero alpha from hideViews unless other code changes it.
     */
    private void showViews() {
        editText.animate().alpha(1.0f).setDuration(200).setInterpolator(new FastOutLinearInInterpolator()).start();
        seekBar.animate().alpha(1.0f).setDuration(200).setInterpolator(new FastOutLinearInInterpolator()).start();

        if (!animationSkipped) {
            colorSelector.animate().alpha(1.0f).setDuration(200).setInterpolator(new FastOutLinearInInterpolator()).start();
            pageIndicator.animate().alpha(1.0f).setDuration(200).setInterpolator(new FastOutLinearInInterpolator()).start();
        }
    }

    /**
     * The background style is applied before the font style, so where both set the same field of
     * info, the font's value is the one kept. The result is then pushed to the edit text.
     */
    private void applyStyles() {
        StickerStyle currentBackgroundDrawable = backgroundSwitcher.getCurrent();
        if (currentBackgroundDrawable != null) {
            currentBackgroundDrawable.applyTo(info);
        }

        StickerStyle currentFontStyle = fontSwitcher.getCurrent();
        if (currentFontStyle != null) {
            currentFontStyle.applyTo(info);
        }
        editText.applyStickerInfo(info);
    }

    /**
     * Has effect only if it is called before showViews runs, which is 300 ms after the first draw.
     */
    public void skipAnimation() {
        animationSkipped = true;
    }

    public ColorSelectorView getColorSelector() {
        return colorSelector;
    }

    /**
     * May return null, since the constructors accept a null counter.
     */
    public StickersCounter getStickersCounter() {
        return stickersCounter;
    }

    public CreateStoryEditText getEditText() {
        return editText;
    }

    public PageIndicatorView getPageIndicator() {
        return pageIndicator;
    }

    public void showKeyboard() {
        KeyboardUtils.showKeyboard(editText);
    }

    /**
     * Cleanup on dismiss: the external listener is called before the subscription is disposed and
     * the delegate is released.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (keyboardWorkaround != null) {
            keyboardWorkaround.stop();
        }
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        if (progressSubscription != null && !progressSubscription.isDisposed()) {
            progressSubscription.dispose();
        }
        if (clickableDelegate != null) {
            clickableDelegate.release();
        }

        if (getContext() instanceof Activity) {
            KeyboardUtils.setAdjustResize(((Activity) getContext()).getWindow());
        }
    }

    /**
     * Stores the caller's listener instead of replacing the dialog's own registration, so the
     * cleanup in onDismiss still runs.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * The keyboard workaround is started only after the window is shown, and only if
     * forceSystemTheme created it.
     */
    @Override
    public void show() {
        super.show();
        if (keyboardWorkaround != null) {
            keyboardWorkaround.start();
        }
    }
}
