/*
 * Tests three pieces of ad handling under Robolectric: turning percentage progress stats into
 * absolute values when stat holders are merged, what a click on a banner sends and opens, and
 * which URLs count as app-store links. A local ad server is started before each test and stopped
 * after it. The click test reads the request paths that server recorded as pixels.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.my.target.adserver.AdServerStandIn;
import com.my.target.p1.c.a.InterstitialAdImageBanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Stack;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();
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
    public void mergeTurnsPercentagesIntoValuesAndSortsThem() {
        StatHolder source = StatHolder.create();
        ProgressStat quarter = ProgressStat.newStat("q");
        quarter.setPercentage(25);
        ProgressStat fixed = ProgressStat.newStat("f");
        fixed.setValue(3);
        source.addProgressStat(quarter);
        source.addProgressStat(fixed);
        StatHolder merged = StatHolder.create();

        // The 25% stat is converted against the first merge's value of 40, giving 40 × 25 / 100 =
        // 10. The assertion below requires the second merge at 80 to leave it at 10 rather than
        // make it 20.
        merged.merge(source, 40);
        merged.merge(source, 80);
        Stack<ProgressStat> stack = new Stack<>();
        // A Stack pops the last entry pushed, so the pops below show that f (value 3) was pushed
        // after q (value 10) and the smaller value sits on top. Only the top two entries are
        // checked.
        merged.fillProgressStatsSorted(stack);

        assertEquals(10F, quarter.getValue(), 0F);
        assertEquals("f", stack.pop().getUrl());
        assertEquals("q", stack.pop().getUrl());
    }

    @Test
    public void sendsPixelsAndOpensTheStoreLinkAClickResolvesTo() {
        InterstitialAdImageBanner banner = InterstitialAdImageBanner.create();
        // Both the stat URL and the tracking link are built from the server's URL by swapping its
        // "/mobile/" segment, so both requests reach the server and are recorded.
        String stat = server.getAdServerUrl().replace("/mobile/", "/stat/x-click");
        banner.getStatHolder().addStat("click", stat);
        banner.trackingLink = server.getAdServerUrl().replace("/mobile/", "/redirect?to=market://details?id=com.example");

        ClickHandler.handleClick(banner, app);
        AdTestSupport.idle();

        List<String> pixels = server.getPixels();
        assertTrue(pixels.contains("/stat/x-click"));
        assertTrue(pixels.get(pixels.size() - 1).startsWith("/redirect"));
        assertEquals("market://details?id=com.example", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void spotsStoreLinks() {
        assertTrue(UrlResolver.isStoreLink("https://play.google.com/store/apps/details?id=a"));
        assertTrue(UrlResolver.isStoreLink("samsungapps://ProductDetail/a"));
        // A store domain that appears only in the path is not enough, and null gives false rather
        // than throwing.
        assertFalse(UrlResolver.isStoreLink("https://example.com/play.google.com"));
        assertFalse(UrlResolver.isStoreLink(null));
    }
}
