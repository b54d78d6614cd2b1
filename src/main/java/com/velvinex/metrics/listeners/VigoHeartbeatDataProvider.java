package com.velvinex.metrics.listeners;

/**
 * The player's state, read by the session's heartbeat every second.
 */
public interface VigoHeartbeatDataProvider {
    int getBufferedPercentage();

    long getDuration();

    long getCurrentPosition();
}
