package com.velvinex.metrics;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends queued events to the collector one at a time on the SDK's sender thread. Events that
 * fail to go out are kept in storage and sent again when the thread starts next.
 */
public class EventSender implements Runnable {
    private final LinkedBlockingQueue<DefferedEvent> queue = new LinkedBlockingQueue<>();

    public void add(DefferedEvent event) {
        queue.add(event);
    }

    @Override
    public void run() {
        // Events kept by earlier runs go first. takeAll clears storage, so each kept event is
        // queued once per thread start.
        for (DefferedEvent event : config.storage.takeAll()) {
            add(event);
        }
        while (true) {
            DefferedEvent event;
            try {
                // Blocks until an event arrives; an interrupt is the only way the loop ends.
                event = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                VigoResponse response = config.senderManager.sender.send(event.uri);
                // Only 5xx answers are kept for the next start; any other status, 4xx included,
                // drops the event.
                if (response.statusCode >= 500) {
                    config.storage.keep(event);
                }
            } catch (Exception e) {
                Log.error("vigo.sender", "Failed to send an event", e);
                config.storage.keep(event);
            }
        }
    }
}
