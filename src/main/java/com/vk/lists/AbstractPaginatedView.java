/*
 * Frames a subclass's content view with three state views it builds itself: a centered spinner, an
 * empty text and an error text. show keeps one of the four visible and hides the rest; showList,
 * showEmpty and showError then tell the optional UiStateCallbacks. Tapping the error text calls
 * reload, which tells the callbacks first and then runs the listener given to setOnReloadListener.
 */
package com.vk.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vtosters.lite.R;

/**
 * A list's frame that shows either its content, a loading spinner, an empty text or an error with retry.
 */
public abstract class AbstractPaginatedView extends FrameLayout {

    public enum LayoutType {
        LINEAR, GRID
    }

    /**
     * Told when the view switches to a state.
     */
    public abstract static class UiStateCallbacks {
        /**
         * Every method does nothing by default, so a subclass overrides only the states it cares
         * about.
         */
        public void onError(Throwable e) {
        }

        public void onRefresh() {
        }

        public void onEmpty() {
        }

        public void onContent() {
        }
    }

    private final ProgressBar loadingView;
    private final TextView emptyView;
    private final TextView errorView;
    private UiStateCallbacks uiStateCallbacks;
    /**
     * Set only from this package; while null, reload just tells the callbacks.
     */
    private Runnable reloadListener;

    public AbstractPaginatedView(Context context) {
        this(context, null);
    }

    public AbstractPaginatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        emptyView = stateText(context, R.string.lists_empty);
        errorView = stateText(context, R.string.lists_error);
        errorView.setOnClickListener(v -> reload());
        // The spinner starts visible while both texts start GONE.
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private TextView stateText(Context context, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * show compares against this on every call, so it must keep returning the same view.
     */
    protected abstract View getContentView();

    public View getEmptyView() {
        return emptyView;
    }

    public ViewGroup.LayoutParams getEmptyViewLayoutParams() {
        return emptyView.getLayoutParams();
    }

    public View getErrorView() {
        return errorView;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public void setUiStateCallbacks(UiStateCallbacks callbacks) {
        uiStateCallbacks = callbacks;
    }

    void setOnReloadListener(Runnable listener) {
        reloadListener = listener;
    }

    /**
     * Loads the list again from its first page.
     */
    public void reload() {
        // Callbacks hear of the refresh before the listener starts the load.
        if (uiStateCallbacks != null) uiStateCallbacks.onRefresh();
        if (reloadListener != null) reloadListener.run();
    }

    private void show(View shown) {
        // Views are compared by identity; a view that is none of the four hides all of them.
        getContentView().setVisibility(shown == getContentView() ? VISIBLE : GONE);
        loadingView.setVisibility(shown == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(shown == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
    }

    /**
     * Unlike the other states, loading tells the callbacks nothing.
     */
    public void showLoading() {
        show(loadingView);
    }

    public void showList() {
        show(getContentView());
        if (uiStateCallbacks != null) uiStateCallbacks.onContent();
    }

    public void showEmpty() {
        show(emptyView);
        if (uiStateCallbacks != null) uiStateCallbacks.onEmpty();
    }

    public void showError(Throwable error) {
        show(errorView);
        if (uiStateCallbacks != null) uiStateCallbacks.onError(error);
    }
}
