package com.my.target.p1.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.target.BannerWebView;
import com.my.target.BaseResources;
import com.my.target.DefaultJsCall;
import com.my.target.IconButton;
import com.my.target.JsAdClickEvent;
import com.my.target.JsErrorEvent;
import com.my.target.JsEvent;
import com.my.target.JsStartCall;
import com.my.target.JsStatEvent;
import com.my.target.LogMessage;
import com.my.target.StatResolver;
import com.my.target.Tracer;
import com.my.target.UiUtils;
import com.my.target.common.models.ImageData;
import com.my.target.p1.c.a.InterstitialAdHtmlBanner;
import com.my.target.p1.c.b.InterstitialAdSection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an HTML interstitial in a RelativeLayout that holds a BannerWebView and a close button on
 * its right edge. setBanner loads the section's JSON and slot id into the web view and shows the
 * close button at once or after the banner's close delay. The web view reports page events through
 * onEvent, which updates a ready, started and paused state and passes start, click, stat and end
 * signals to the listener. pause and resume send matching JS calls only after the page has
 * started, and resume also re-checks the close deadline.
 */
public final class InterstitialHtmlPresenter implements BannerWebView.BannerWebViewListener, InterstitialWebPresenter {
    @NonNull
    private final IconButton closeButton;
    /**
     * Banner id taken in setBanner and attached to JS error log messages; null until a banner
     * loads.
     */
    @Nullable
    private String bannerTag;
    /**
     * Wall-clock time in ms at which the close button should appear; starts at 0, is set only by
     * scheduleCloseable, and is read by resume.
     */
    private long closeTime;
    /**
     * Replaced on every setBanner; scheduleCloseable removes and reposts this same instance, so
     * only one show is pending at a time.
     */
    @Nullable
    private CloseableTask closeTask;
    @NonNull
    private final RelativeLayout container;
    /**
     * May be null; every use checks it first, so events that arrive before setListener are
     * dropped.
     */
    @Nullable
    private InterstitialWebPresenter.Listener listener;
    /**
     * Tracks the page lifecycle reported through onEvent and gates pause and resume.
     */
    @NonNull
    private final PresenterState state = new PresenterState();
    @NonNull
    private final BannerWebView webView;

    /**
     * Three flags for the page lifecycle: ready is only ever set to true, and only reset clears
     * it, which happens only on a no-ad event before the page is ready.
     */
    private static final class PresenterState {
        private boolean paused;
        private boolean ready;
        private boolean started;

        private PresenterState() {
        }

        final void setStarted(boolean started) {
            this.started = started;
        }

        final boolean isPaused() {
            return this.paused;
        }

        final void setPaused(boolean paused) {
            this.paused = paused;
        }

        final boolean isReady() {
            return this.ready;
        }

        final boolean isStarted() {
            return this.started;
        }

        final void reset() {
            this.ready = false;
            this.paused = false;
            this.started = false;
        }

        final void setReady() {
            this.ready = true;
        }
    }

    /**
     * Posted on the web view, so it runs on the UI thread; it only makes the close button visible
     * and does not notify the listener.
     */
    private final class CloseableTask implements Runnable {
        private CloseableTask() {
        }

        @Override
        public final void run() {
            Tracer.logIfEnabled("banner became just closeable");
            InterstitialHtmlPresenter.this.closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @NonNull
    public final View getView() {
        // The container is returned rather than the web view so the host attaches the page and the
        // close button together.
        return this.container;
    }

    private InterstitialHtmlPresenter(@NonNull Context context) {
        this.webView = new BannerWebView(context);
        this.closeButton = new IconButton(context);
        this.container = new RelativeLayout(context);
        this.closeButton.setContentDescription("Close");
        // -2 is WRAP_CONTENT and rule 11 is ALIGN_PARENT_RIGHT, so the button keeps its natural
        // size at the container's right edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(11);
        // Hidden until setBanner or the close task makes it visible.
        this.closeButton.setVisibility(View.GONE);
        this.closeButton.setLayoutParams(layoutParams);
        // MATCH_PARENT both ways (-1) with horizontal-centre gravity (1).
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -1);
        layoutParams2.gravity = 1;
        this.webView.setLayoutParams(layoutParams2);
        // The web view is added first so the close button, added after it, draws on top of the
        // page.
        this.container.addView(this.webView);
        if (this.closeButton.getParent() == null) {
            this.container.addView(this.closeButton);
        }
        // Requests the default close icon at the size UiUtils.toPixels gives for 28; when it
        // returns null the button has no bitmap unless the banner's image supplies one.
        Bitmap bitmap = BaseResources.getCloseIcon(UiUtils.from(context).toPixels(28));
        if (bitmap != null) {
            this.closeButton.setBitmap(bitmap, false);
        }
    }

    @NonNull
    public static InterstitialHtmlPresenter create(@NonNull Context context) {
        return new InterstitialHtmlPresenter(context);
    }

    @Override
    public final void setBanner(@NonNull InterstitialAdSection interstitialAdSection, @NonNull InterstitialAdHtmlBanner interstitialAdHtmlBanner) {
        this.closeTask = new CloseableTask();
        JSONObject json = interstitialAdSection.getJson();
        String slotId = interstitialAdSection.getSlotId();
        // Without JSON or a slot id nothing is loaded: the ad ends at once through onAdEnd, and
        // the close button stays hidden.
        if (json == null) {
            notifyClosed();
        } else if (slotId == null) {
            notifyClosed();
        } else {
            this.bannerTag = interstitialAdHtmlBanner.getId();
            // The listener is registered before load so any callback the web view raises for this
            // load reaches onEvent, onLinkClick or onError.
            this.webView.setBannerWebViewListener(this);
            this.webView.load(json, slotId);
            // A banner image, when present, replaces the default close icon.
            ImageData image = interstitialAdHtmlBanner.getImage();
            if (image != null) {
                this.closeButton.setBitmap(image.getBitmap(), false);
            }
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (InterstitialHtmlPresenter.this.listener != null) {
                        InterstitialHtmlPresenter.this.listener.onCloseClick();
                    }
                }
            });
            // Example: a 2.5 s delay becomes (long)(2.5 * 1000) = 2500 ms; the cast truncates, so
            // 0.0004 s becomes 0 ms. A delay of 0 or less shows the button at once.
            if (interstitialAdHtmlBanner.getCloseDelay() > 0.0f) {
                StringBuilder stringBuilder = new StringBuilder("banner will be allowed to close in ");
                stringBuilder.append(interstitialAdHtmlBanner.getCloseDelay());
                stringBuilder.append(" seconds");
                Tracer.logIfEnabled(stringBuilder.toString());
                scheduleCloseable((long) (interstitialAdHtmlBanner.getCloseDelay() * 1000.0f));
                // Returning here skips the immediate show below, so the button stays hidden until
                // the task runs.
                return;
            }
            Tracer.logIfEnabled("banner is allowed to close");
            this.closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void setListener(@Nullable InterstitialWebPresenter.Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void onLinkClick(@NonNull String url) {
        // A link click in the page is reported to the listener as an ad click, using the
        // container's context.
        if (this.listener != null) {
            this.listener.onClick(url, this.container.getContext());
        }
    }

    @Override
    public final void onError(@NonNull String message) {
        // Any web view error ends the ad; the message itself is not used.
        notifyClosed();
    }

    private void notifyClosed() {
        if (this.listener != null) {
            this.listener.onAdEnd();
        }
    }

    // Shows the close button once the given delay has passed
    private void scheduleCloseable(long delayMillis) {
        // Removing first keeps a single pending task, so a repeat call from resume moves the
        // deadline instead of queuing a second show.
        this.webView.removeCallbacks(this.closeTask);
        // The absolute deadline lets resume work out how much time is left.
        this.closeTime = System.currentTimeMillis() + delayMillis;
        this.webView.postDelayed(this.closeTask, delayMillis);
    }

    @Override
    public final void onEvent(@NonNull JsEvent jsEvent) {
        // The event name is first mapped to an index, then the index picks the action. Names not
        // listed map to -1 and are ignored, as are onExpand, onCollapse, onSizeChange,
        // onRequestNewAds, onAdStop, onAdPause, onAdResume and onAdComplete.
        String eventType = jsEvent.getEventType();
        int eventIndex;
        switch (eventType) {
            case "onComplete":
                eventIndex = 6;
                break;
            case "onError":
                eventIndex = 3;
                break;
            case "onReady":
                eventIndex = 0;
                break;
            case "onNoAd":
                eventIndex = 7;
                break;
            case "onStat":
                eventIndex = 14;
                break;
            case "onAdClick":
                eventIndex = 13;
                break;
            case "onAdError":
                eventIndex = 4;
                break;
            case "onAdPause":
                eventIndex = 10;
                break;
            case "onAdStart":
                eventIndex = 8;
                break;
            case "onAdComplete":
                eventIndex = 12;
                break;
            case "onSizeChange":
                eventIndex = 15;
                break;
            case "onAdStop":
                eventIndex = 9;
                break;
            case "onAdResume":
                eventIndex = 11;
                break;
            case "onExpand":
                eventIndex = 1;
                break;
            case "onCloseClick":
                eventIndex = 5;
                break;
            case "onRequestNewAds":
                eventIndex = 16;
                break;
            case "onCollapse":
                eventIndex = 2;
                break;
            default:
                eventIndex = -1;
                break;
        }
        switch (eventIndex) {
            case 0:
                this.state.setReady();
                if (this.state.isReady()) {
                    // The started flag makes a repeated onReady a no-op, so the start call goes
                    // out once until completion or no-ad clears it.
                    if (this.state.isStarted()) {
                        Tracer.logIfEnabled("already started");
                        return;
                    }
                    // The current configuration orientation goes with the "fullscreen" start call.
                    // started is set only if sendCall does not throw, so after a JSON failure a
                    // later onReady tries again.
                    int orientation = this.container.getContext().getResources().getConfiguration().orientation;
                    try {
                        this.webView.sendCall(new JsStartCall("fullscreen", null, orientation));
                        this.state.setStarted(true);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                Tracer.logIfEnabled("not ready");
                return;
            case 3:
            case 4:
                String errorText;
                // The cast relies on onError and onAdError arriving as JsErrorEvent. Example:
                // message "x" is logged as "JS error: x", and a null message as plain "JS error",
                // together with the page URL and the banner id.
                JsErrorEvent jsErrorEvent = (JsErrorEvent) jsEvent;
                if (jsErrorEvent.getMessage() != null) {
                    StringBuilder stringBuilder = new StringBuilder("JS error");
                    stringBuilder.append(": ");
                    stringBuilder.append(jsErrorEvent.getMessage());
                    errorText = stringBuilder.toString();
                } else {
                    errorText = "JS error";
                }
                String url = this.webView.getUrl();
                LogMessage message = LogMessage.create("JS error");
                message.withMessage(errorText);
                message.withUrl(url);
                message.withBannerId(this.bannerTag);
                message.send(this.webView.getContext());
                // Only onError ends the ad, in both branches; onAdError is logged and nothing
                // else.
                if (jsEvent.getEventType().equals("onError")) {
                    if (this.state.isReady()) {
                        notifyClosed();
                        return;
                    } else {
                        notifyClosed();
                        return;
                    }
                } else {
                    return;
                }
            case 6:
                // Clearing started and paused makes later pause and resume calls only log "not
                // started"; then the ad ends.
                this.state.setStarted(false);
                this.state.setPaused(false);
                notifyClosed();
                return;
            case 7:
                // No-ad ends the ad either way; before ready it clears every flag, after ready it
                // clears only started.
                if (this.state.isReady()) {
                    this.state.setStarted(false);
                    notifyClosed();
                    return;
                }
                this.state.reset();
                notifyClosed();
                return;
            case 8:
                // The start is passed to the listener with the container's context; the presenter
                // state does not change.
                if (this.listener != null) {
                    this.listener.onAdStart(this.container.getContext());
                    return;
                }
                return;
            case 9:
            case 10:
            case 11:
            case 12:
                return;
            case 13:
                // The click URL comes from the event and is passed to the listener with the
                // container's context.
                JsAdClickEvent jsAdClickEvent = (JsAdClickEvent) jsEvent;
                if (this.listener != null) {
                    this.listener.onClick(jsAdClickEvent.getClickUrl(), this.container.getContext());
                    return;
                }
                return;
            case 14:
                // Stat URLs are sent through StatResolver even when no listener is set.
                StatResolver.sendUrls(((JsStatEvent) jsEvent).getUrls(), this.container.getContext());
                return;
            default:
                return;
        }
    }

    @Override
    public final void pause() {
        // The "pause" call is sent only when the page has started and is not already paused;
        // paused is set only after sendCall succeeds, so a JSON failure leaves the state as it
        // was.
        if (this.state.isStarted()) {
            if (!this.state.isPaused()) {
                try {
                    this.webView.sendCall(new DefaultJsCall("pause"));
                    this.state.setPaused(true);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
            Tracer.logIfEnabled("already paused");
            return;
        }
        Tracer.logIfEnabled("not started");
    }

    @Override
    public final void resume() {
        // Mirrors pause: "resume" is sent only when the page has started and is paused. A
        // JSONException returns early and skips the close check below; every other branch reaches
        // it.
        if (this.state.isStarted()) {
            if (this.state.isPaused()) {
                try {
                    this.webView.sendCall(new DefaultJsCall("resume"));
                    this.state.setPaused(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                Tracer.logIfEnabled("already started");
            }
        } else {
            Tracer.logIfEnabled("not started");
        }
        // Example: with the deadline at 10 000 and now at 9 200, the task is rescheduled for 800
        // ms; at or past the deadline the button is shown at once. With the initial 0 the button
        // is shown at once.
        long currentTimeMillis = System.currentTimeMillis();
        if (this.closeTime != -1) {
            if (currentTimeMillis >= this.closeTime) {
                this.closeButton.setVisibility(View.VISIBLE);
            } else {
                scheduleCloseable(this.closeTime - currentTimeMillis);
            }
        }
    }

    @Override
    public final void destroy() {
        // The web view is detached from the container before it is destroyed, so the container no
        // longer holds it; the close button stays in the container.
        this.container.removeView(this.webView);
        this.webView.destroy();
    }
}
