/*
 * Drives InterstitialAd from start to finish against the AdServerStandIn. It covers loading by
 * slot id, showing full screen in MyTargetActivity or in an AdDialog, and the listener events and
 * stat pixels that follow. Each ad built by newAd appends the name of every listener callback to
 * events, so a test checks the whole sequence at once. Slot 1 gives an image banner, 2 a promo
 * banner with cards, 3 an HTML banner, and 4 and 9 give no ad. The server is started before each
 * test and stopped after it.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import org.robolectric.RuntimeEnvironment;

import com.my.target.adserver.AdServerStandIn;
import com.my.target.common.MyTargetActivity;
import com.my.target.e.InterstitialAd;
import com.my.target.p1.c.a.InterstitialAdImageBanner;
import com.my.target.p1.c.b.InterstitialAdSection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private AdServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void loadsAnImageBannerAndPicksImagesForBothOrientations() {
        // A one-element array lets the lambda hand out the loaded section.
        InterstitialAdSection[] result = new InterstitialAdSection[1];
        // Goes through the factory rather than InterstitialAd, so the loaded section itself can be
        // inspected.
        InterstitialAdFactory.createInterstitialAd(AdConfig.newConfig(1, "fullscreen"))
                .setOnLoad((section, error) -> result[0] = section).load(app);
        AdTestSupport.idle();

        InterstitialAdImageBanner banner = (InterstitialAdImageBanner) result[0].getBanner();
        // The icon holds the portrait image and image2 the landscape one. The icon's bitmap is
        // already loaded once the queued work has run.
        assertTrue(banner.getIcon().getUrl().endsWith("/img/p320.png"));
        assertTrue(banner.getImage2().getUrl().endsWith("/img/l480.png"));
        assertNotNull(banner.getIcon().getBitmap());
    }

    @Test
    public void reportsNoAdForABannerThatCannotBeShownOrAnEmptyReply() {
        // Both loads are started before the single idle. Each reports noAd and neither reports
        // load.
        newAd(4).load();
        newAd(9).load();
        AdTestSupport.idle();

        assertEquals(List.of("noAd", "noAd"), events);
    }

    @Test
    public void showsAnImageBannerFullScreenAndReportsClickAndDismiss() {
        InterstitialAd ad = newAd(1);
        ad.load();
        AdTestSupport.idle();
        ad.show();
        // show starts MyTargetActivity by intent. Robolectric records the intent instead of
        // launching it, so the activity is built from that intent here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<MyTargetActivity> controller = Robolectric.buildActivity(MyTargetActivity.class, intent).setup();
        InterstitialImageView view = findView(controller.get().getWindow().getDecorView(), InterstitialImageView.class);

        // Tapping the image both counts as a click and finishes the activity. Dismiss is checked
        // only after the activity is destroyed.
        view.getImageView().performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();

        assertEquals(List.of("load", "display", "click", "dismiss"), events);
        // getPixels holds the paths of the stat requests the server received, here the banner's
        // shown and click pixels.
        assertTrue(server.getPixels().contains("/stat/image1-shown"));
        assertTrue(server.getPixels().contains("/stat/image1-click"));
    }

    @Test
    public void showsAnHtmlBannerInADialogWithItsCloseButtonDelayed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd ad = newAd(3);
        ad.load();
        AdTestSupport.idle();
        ad.showDialog(activity);
        AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
        IconButton close = findView(dialog.getWindow().getDecorView(), IconButton.class);
        BannerWebView webView = findView(dialog.getWindow().getDecorView(), BannerWebView.class);
        // The close button starts hidden and becomes visible within 3 s of main-looper time.
        assertEquals(View.GONE, close.getVisibility());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, close.getVisibility());
        ((android.webkit.WebViewClient) shadowOf(webView).getWebViewClient()).onPageFinished(webView, "about:blank");
        // After the page finishes loading, which the test triggers by hand, the banner sends the
        // page a JavaScript call with method init.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"method\":\"init\""));
        // Closing hides the dialog, and the events gain only dismiss, not a click.
        close.performClick();
        AdTestSupport.idle();

        assertFalse(dialog.isShowing());
        assertEquals(List.of("load", "display", "dismiss"), events);
    }

    @Test
    public void htmlPageEventsReachTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd ad = newAd(3);
        ad.load();
        AdTestSupport.idle();
        ad.showDialog(activity);
        AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
        BannerWebView webView = findView(dialog.getWindow().getDecorView(), BannerWebView.class);
        // The page talks back through the object registered as AdBridge. Its postMessage is called
        // by reflection with JSON as the page would send it.
        Object bridge = shadowOf(webView).getJavascriptInterface("AdBridge");
        java.lang.reflect.Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);

        post.invoke(bridge, "{\"event\":\"onReady\"}");
        AdTestSupport.idle();
        // onReady makes the banner answer the page with a start call.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"method\":\"start\""));
        // The onStat url is requested as a pixel. The onAdClick url is opened and reported as a
        // click. After onError the events end with dismiss.
        post.invoke(bridge, "{\"event\":\"onStat\",\"data\":{\"stats\":[\"" + server.getAdServerUrl().replace("/mobile/", "/stat/page") + "\"]}}");
        post.invoke(bridge, "{\"event\":\"onAdClick\",\"data\":{\"url\":\"https://play.google.com/store/apps/details?id=x\"}}");
        post.invoke(bridge, "{\"event\":\"onError\",\"data\":{\"message\":\"broken\"}}");
        AdTestSupport.idle();

        assertTrue(server.getPixels().contains("/stat/page"));
        assertEquals(List.of("load", "display", "click", "dismiss"), events);
        // The click url reaches an activity intent as its data.
        assertEquals("https://play.google.com/store/apps/details?id=x", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void showsAPromoBannerWithCardsAndClosesIt() {
        InterstitialAd ad = newAd(2);
        ad.load();
        AdTestSupport.idle();
        ad.show();
        ActivityController<MyTargetActivity> controller =
                Robolectric.buildActivity(MyTargetActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        View root = controller.get().getWindow().getDecorView();
        // Lays the root out at 480 by 800, a portrait size, before looking for the carousel. Under
        // this size the vertical carousel and vertical cards are found, and the horizontal
        // carousel is not.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        CarouselPromoView carousel = findView(root, CarouselVerticalView.class);
        View close = carousel.getCloseButton();
        assertEquals(View.GONE, close.getVisibility());

        // This close button appears after 2 s, where the HTML banner's appears after 3 s.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertNull(findView(root, CarouselHorizontalView.class));
        assertNotNull(findView(root, CardVerticalView.class));
        close.performClick();

        assertTrue(controller.get().isFinishing());
        // Events stop at display: the activity is finishing but not destroyed when they are
        // checked, unlike in the image banner test.
        assertEquals(List.of("load", "display"), events);
    }

    /**
     * Builds an ad for slotId whose listener records the name of each callback in events.
     */
    private InterstitialAd newAd(int slotId) {
        InterstitialAd ad = new InterstitialAd(slotId, app);
        ad.setListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onLoad(@NonNull InterstitialAd ad) {
                events.add("load");
            }

            @Override
            public void onNoAd(@NonNull String reason, @NonNull InterstitialAd ad) {
                events.add("noAd");
            }

            @Override
            public void onClick(@NonNull InterstitialAd ad) {
                events.add("click");
            }

            @Override
            public void onDisplay(@NonNull InterstitialAd ad) {
                events.add("display");
            }

            @Override
            public void onDismiss(@NonNull InterstitialAd ad) {
                events.add("dismiss");
            }

            @Override
            public void onVideoCompleted(@NonNull InterstitialAd ad) {
                events.add("videoCompleted");
            }
        });
        return ad;
    }

    /**
     * Searches depth first from view, the view itself included, and returns the first view of the
     * given type, or null when none matches.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
