/*
 * Shared setup for the ad tests. It makes AsyncCommand run each command at once on the calling
 * thread, starts an AdServerStandIn on the replies in ad_responses.json, and points
 * AdServiceBuilder at that server's url. idle runs the work queued on the main looper.
 */
package com.my.target;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.my.target.adserver.AdServerStandIn;

import java.io.File;

/** Starts the ad-server stand-in and runs the SDK's background work inline. */
final class AdTestSupport {
    private AdTestSupport() {
    }

    static AdServerStandIn startServer() throws Exception {
        // With commands run inline, a load's network work has finished by the time load returns.
        AsyncCommand.executor = Runnable::run;
        AdServerStandIn server = new AdServerStandIn(new File("stubs/com/my/target/adserver/ad_responses.json"), 0);
        AdServiceBuilder.setServerUrl(server.getAdServerUrl());
        return server;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
