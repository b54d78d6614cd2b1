/*
 * Holds one call's session fields and a queue of pending events, and encodes them into two binary
 * sections: encodeSession writes the session fields into section 8, and encodeEvents drains the
 * queue into section 9. Each drained event is added to eventCount, so getTotalEventCount covers
 * both events already encoded and those still queued.
 */
package com.velvinex.metrics;

import com.velvinex.metrics.stun.NatType;

import java.util.concurrent.LinkedBlockingQueue;

class VigoCallInformation {

    LinkedBlockingQueue eventQueue;

    private int eventCount;

    private long timestamp;

    private short timezone;

    private String sessionId;

    private String callee;

    NatType natType;

    VigoBinaryBuffer encodeSession() {
        VigoBinaryBuffer session = VigoBinaryBuffer.create();
        session.beginSection((short) 8);
        Log.debug("sessionId", sessionId);
        Log.debug("timestamp", String.valueOf(timestamp));
        Log.debug("timezone", String.valueOf(timezone));
        Log.debug("callee", callee);
        Log.debug("natType", String.valueOf(natType));
        session.write(sessionId);
        session.write(timestamp);
        session.write(timezone);
        session.write(callee);
        session.endSection();
        session.flip();
        return session;
    }

    VigoBinaryBuffer encodeEvents() {
        VigoBinaryBuffer events = VigoBinaryBuffer.create();
        events.beginSection((short) 9);
        // Every polled event is written as six fields in this fixed order, so whatever reads
        // section 9 must expect the same layout.
        while (eventQueue.size() > 0) {
            eventCount += 1;
            VigoCallEvent e = (VigoCallEvent) eventQueue.poll();

            events.write(e.type.getId());
            events.write(e.timestamp);
            events.write(e.duration);
            events.write(e.code);
            events.write(e.value);
            events.write(e.extra);
        }
        events.endSection();
        events.flip();
        return events;
    }

    int getTotalEventCount() {
        // With 3 events still queued and 5 already drained by encodeEvents, this returns 8.
        return eventQueue.size() + eventCount;
    }
}
