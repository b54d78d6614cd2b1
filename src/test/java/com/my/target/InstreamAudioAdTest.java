/*
 * Loads an in-stream audio ad section from the AdServerStandIn reply and checks its first preroll
 * banner. It then checks that a load whose commands are held back ends with a null section and the
 * timeout error. results collects what the onLoad callback receives, in order. The server is
 * started before each test and stopped after it.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.my.target.adserver.AdServerStandIn;
import com.my.target.common.models.VideoData;
import com.my.target.p1.c.b.InstreamAudioAdSection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstreamAudioAdTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();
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
    public void loadsAudioSectionsFromAVastReply() {
        // Slot 5 with the instreamaudioads format is what the server answers with the audio
        // section.
        AdFactory<InstreamAudioAdSection> factory = InstreamAudioAdFactory.createInstreamAudioAd(AdConfig.newConfig(5, "instreamaudioads"), 10);
        factory.setOnLoad((section, error) -> results.add(section)).load(context);
        AdTestSupport.idle();

        InstreamAudioAdSection section = (InstreamAudioAdSection) results.get(0);
        MediaBanner<VideoData> banner = section.getSection("preroll").getBanners().get(0);
        // The banner's duration is 20 s, its id is audio1, and it carries one progress stat.
        assertEquals(20F, banner.getDuration(), 0F);
        assertEquals("audio1", banner.getId());
        assertEquals(1, banner.getStatHolder().getProgressStats().size());
        // The media url is the server's /mobile/ address with that part replaced by
        // /media/audio1.mp3, so the banner points at the same server as the request.
        assertEquals(server.getAdServerUrl().replace("/mobile/", "/media/audio1.mp3"), banner.getMediaData().getUrl());
    }

    @Test
    public void endsLoadingWithAnErrorAfterTheTimeout() {
        List<Runnable> pending = new ArrayList<>();
        // Commands are queued instead of run, so no server reply can arrive before the timeout.
        AsyncCommand.executor = pending::add;
        // With 3 as the second argument, advancing the main looper 3 s is enough for the load to
        // end with the timeout.
        InstreamAudioAdFactory.createInstreamAudioAd(AdConfig.newConfig(5, "instreamaudioads"), 3)
                .setOnLoad((section, error) -> {
                    results.add(section);
                    results.add(error);
                }).load(context);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The held-back load command runs only after the timeout has fired.
        pending.get(0).run();
        AdTestSupport.idle();

        // Two entries mean exactly one callback: the late load did not report a second time.
        assertEquals(2, results.size());
        assertNull(results.get(0));
        assertEquals("ad loading timeout", results.get(1));
    }
}
