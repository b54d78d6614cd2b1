/*
 * Wraps an MRAID html banner in a layout holding a full-size web view and a close button pinned to
 * the top right, and turns the page's events into calls on a web presenter listener. setBanner
 * shows the close button only for closeable banners and loads the banner's html; missing html ends
 * the ad at once. Link clicks and ad-click events become onClick, close and complete events become
 * onAdEnd, and onAdStart is passed through. pause, resume and destroy are forwarded to the web
 * view.
 */
package com.my.target.p1.d;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.BannerWebView;
import com.my.target.BaseResources;
import com.my.target.IconButton;
import com.my.target.JsAdClickEvent;
import com.my.target.JsEvent;
import com.my.target.UiUtils;
import com.my.target.p1.c.a.InterstitialAdHtmlBanner;
import com.my.target.p1.c.b.InterstitialAdSection;

/**
 * Shows an MRAID banner's own html, with the MRAID script it was given, and a close button when the
 * banner may be closed.
 */
public final class InterstitialMraidPresenter implements BannerWebView.BannerWebViewListener, InterstitialWebPresenter {
    @NonNull
    private final BannerWebView webView;
    @NonNull
    private final IconButton closeButton;
    @NonNull
    private final RelativeLayout container;
    @Nullable
    private InterstitialWebPresenter.Listener listener;

    private InterstitialMraidPresenter(@NonNull Context context) {
        webView = new BannerWebView(context);
        closeButton = new IconButton(context);
        container = new RelativeLayout(context);
        // -1 is MATCH_PARENT, so the web view fills the container; the button added after it draws
        // above it.
        container.addView(webView, new RelativeLayout.LayoutParams(-1, -1));
        // -2 is WRAP_CONTENT, so the button keeps the size of its icon.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(-2, -2);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(closeButton, closeParams);
        closeButton.setContentDescription("Close");
        // The icon side is 28 converted to pixels for this screen's density.
        closeButton.setBitmap(BaseResources.getCloseIcon(UiUtils.from(context).toPixels(28)), false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
    }

    @NonNull
    public static InterstitialMraidPresenter create(@NonNull Context context) {
        return new InterstitialMraidPresenter(context);
    }

    @Override
    public void setBanner(@NonNull InterstitialAdSection section, @NonNull InterstitialAdHtmlBanner banner) {
        // Set before the html check, so the button state follows the banner even when nothing
        // loads.
        closeButton.setVisibility(banner.isCloseable() ? View.VISIBLE : View.GONE);
        String html = banner.getHtml();
        if (html == null) {
            onError("no html");
            return;
        }
        // Attached before loading, so the page's events reach this presenter from the start.
        webView.setBannerWebViewListener(this);
        // The html is loaded with a fixed base address, UTF-8 encoding and no history entry.
        webView.loadDataWithBaseURL("https://localhost/", html, "text/html", "UTF-8", null);
    }

    @Override
    public void setListener(@Nullable InterstitialWebPresenter.Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView() {
        return container;
    }

    @Override
    public void onLinkClick(@NonNull String url) {
        if (listener != null) {
            listener.onClick(url, container.getContext());
        }
    }

    @Override
    public void onError(@NonNull String message) {
        // The message is not passed on; every error ends the ad through onAdEnd.
        if (listener != null) {
            listener.onAdEnd();
        }
    }

    @Override
    public void onEvent(@NonNull JsEvent event) {
        if (event instanceof JsAdClickEvent) {
            onLinkClick(((JsAdClickEvent) event).getClickUrl());
        } else if ("onCloseClick".equals(event.getEventType()) || "onComplete".equals(event.getEventType())) {
            onError(event.getEventType());
        } else if ("onAdStart".equals(event.getEventType()) && listener != null) {
            listener.onAdStart(container.getContext());
        }
    }

    @Override
    public void pause() {
        webView.onPause();
    }

    @Override
    public void resume() {
        webView.onResume();
    }

    @Override
    public void destroy() {
        // The web view is detached from the layout before it is destroyed.
        container.removeView(webView);
        webView.destroy();
    }
}
