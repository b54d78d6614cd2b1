/*
 * Hosts an ad page in a WebView and passes messages both ways. load stores the JSON in pendingInit
 * and loads the wrapper HTML. When the page finishes, the WebViewClient takes the pending JSON
 * once and sends it as an init call through sendCall, which evaluates window.onAdCall with the
 * call's JSON. Messages the page posts to AdBridge arrive on a WebView thread, are moved to the
 * main thread, turned into event objects by parseEvent and handed to the listener. Link clicks and
 * load errors go to the same listener, and each listener call is skipped while no listener is set.
 */
package com.my.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an ad page and bridges it: calls go to the page's window.onAdCall, and the page posts its
 * events as JSON to AdBridge.postMessage.
 */
public final class BannerWebView extends WebView {
    /** What the page tells its host. */
    public interface BannerWebViewListener {
        /** A link in the page was followed. */
        void onLinkClick(@NonNull String url);

        /** The page failed. */
        void onError(@NonNull String message);

        /**
         * Receives each event the page posts, already parsed, on the main thread.
         */
        void onEvent(@NonNull JsEvent event);
    }

    @Nullable
    private BannerWebViewListener listener;
    /**
     * Holds the JSON between load and the next onPageFinished, and is cleared when taken so each
     * load sends its init call at most once.
     */
    @Nullable
    private JSONObject pendingInit;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BannerWebView(@NonNull Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // The page reaches Bridge.postMessage under the name AdBridge.
        addJavascriptInterface(new Bridge(), "AdBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) {
                    listener.onLinkClick(url);
                }
                // Returning true keeps the WebView on its page, so every link the page follows
                // goes only to the listener.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Taking the JSON and clearing the field before sending means a second
                // onPageFinished for the same load finds nothing pending and sends nothing.
                JSONObject json = pendingInit;
                pendingInit = null;
                if (json != null) {
                    try {
                        // Building the init call can throw JSONException, which is reported to the
                        // listener as an error instead of a call.
                        sendCall(new JsInitCall(json));
                    } catch (JSONException e) {
                        onError(e.getMessage());
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                onError(description);
            }
        });
    }

    public void setBannerWebViewListener(@Nullable BannerWebViewListener listener) {
        this.listener = listener;
    }

    /** Loads the wrapper page and, once it has loaded, gives it the ads in json. */
    public void load(@NonNull JSONObject json, @NonNull String wrapperHtml) {
        pendingInit = json;
        // The wrapper is loaded from a string with a fixed https base URL, and relative addresses
        // inside it resolve against that base.
        loadDataWithBaseURL("https://localhost/", wrapperHtml, "text/html", "UTF-8", null);
    }

    public void sendCall(@NonNull JsCall call) {
        // The call's JSON goes in as an object literal argument, and the && guard turns the script
        // into a no-op when the page defines no window.onAdCall.
        evaluateJavascript("window.onAdCall && window.onAdCall(" + call.toJson() + ")", null);
    }

    private void onError(@Nullable String message) {
        if (listener != null) {
            // A null message, such as from an exception without one, reaches the listener as
            // "error".
            listener.onError(message == null ? "error" : message);
        }
    }

    /** Turns a message from the page into its event; null for a message that is not one. */
    @Nullable
    static JsEvent parseEvent(@NonNull String message) {
        try {
            // Text that is not a JSON object, or lacks a string "event", throws here or on the
            // next line, and the method returns null.
            JSONObject json = new JSONObject(message);
            final String type = json.getString("event");
            JSONObject data = json.optJSONObject("data");
            // A missing data object is read as empty, so the opt calls below fall back to their
            // defaults.
            if (data == null) {
                data = new JSONObject();
            }
            switch (type) {
                case "onAdClick":
                    return new JsAdClickEvent(data.optString("format"), data.optString("bannerId"), data.optString("url"));
                case "onStat":
                    JSONArray stats = data.optJSONArray("stats");
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; stats != null && i < stats.length(); i++) {
                        urls.add(stats.getString(i));
                    }
                    // bannerId is null when absent here, whereas onAdClick gets "" from optString
                    // for each missing field.
                    return new JsStatEvent(urls, data.optString("bannerId", null));
                case "onError":
                case "onAdError":
                    // Both error names build a JsErrorEvent, and the subclass reports the name
                    // actually received, so onError and onAdError stay apart.
                    return new JsErrorEvent(data.optString("message", null)) {
                        @NonNull
                        @Override
                        public String getEventType() {
                            return type;
                        }
                    };
                case "onExpand":
                    // optInt gives 0 for a missing or non-numeric width or height.
                    return new JsExpandEvent(data.optInt("width"), data.optInt("height"));
                case "onSizeChange":
                    return new JsSizeChangeEvent(data.optInt("width"), data.optInt("height"));
                default:
                    // An unknown event name still yields an event carrying only its type, rather
                    // than null.
                    return new AbstractJsEvent(type) {
                    };
            }
        } catch (JSONException e) {
            Tracer.logIfEnabled("bad js event " + message);
            return null;
        }
    }

    private final class Bridge {
        @JavascriptInterface
        public void postMessage(final String message) {
            // postMessage runs on a WebView thread, so parsing and the listener call are posted to
            // the main thread, and listener is read there when the runnable runs.
            AsyncCommand.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    JsEvent event = parseEvent(message);
                    if (event != null && listener != null) {
                        listener.onEvent(event);
                    }
                }
            });
        }
    }
}
