/*
 * Tracks the radio environment for the reporter. start records the start time and schedules the
 * Wi-Fi and cell scan tasks on a daemon single-thread executor. onPause cancels them, and onResume
 * reschedules only between start and stop. onCellsUpdated appends changes to a private buffer
 * under its lock, and writeEnvironment drains that buffer into section 5 and adds the current
 * Wi-Fi scan results as section 6. The scan futures live in static fields of VigoDataUpdaters, and
 * a non-null cellScanFuture marks the tasks as scheduled.
 */
package com.velvinex.metrics;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Watches the radio environment: runs the Wi-Fi and cell scans while playback goes on, keeps the
 * registered-cell changes and writes them with the last Wi-Fi scan into each flush.
 */
class VigoNetworkTracker {
    final VigoCellUpdateHandler cellUpdateHandler = new VigoCellUpdateHandler();
    /**
     * Holds the application context, so the tracker does not keep an activity alive.
     */
    volatile Context context;
    volatile TelephonyManager telephonyManager;
    /**
     * Reset by each start.
     */
    volatile long startRealtime = SystemClock.elapsedRealtime();
    private final VigoBinaryBuffer cellChanges = VigoBinaryBuffer.create();
    private ScheduledExecutorService executor;
    /**
     * Set by start and cleared by stop, so onResume can tell a pause from a stop.
     */
    private boolean started;

    void attach(Context context) {
        this.context = context.getApplicationContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    synchronized void start() {
        startRealtime = SystemClock.elapsedRealtime();
        started = true;
        schedule();
    }

    synchronized void stop() {
        started = false;
        cancel();
    }

    synchronized void onPause() {
        cancel();
    }

    synchronized void onResume() {
        if (started) {
            schedule();
        }
    }

    /**
     * Each change is a byte, 1 for a cell that became active and 0 for one that went inactive,
     * then the cell's record.
     */
    void onCellsUpdated(List<VigoRegisteredCellHolder> cells) {
        // Locked against writeEnvironment, so a drain cannot separate a change's flag byte from
        // its record.
        synchronized (cellChanges) {
            for (VigoRegisteredCellHolder cell : cells) {
                cellChanges.write((byte) (cell.isActive ? 1 : 0));
                config.vigo.cellTracker.writeRegisteredCell(cellChanges, cell);
            }
        }
    }

    /**
     * Section 5 holds the cell changes since the last call; section 6 the last Wi-Fi scan: a
     * short count, then each network's BSSID, SSID, level and frequency.
     */
    void writeEnvironment(VigoBinaryBuffer out) {
        synchronized (cellChanges) {
            // No section 5 is written when nothing changed since the last drain.
            if (cellChanges.size() > 0) {
                out.beginSection((short) 5);
                out.write(cellChanges);
                // flip closes section 5, so section 6 does not count into its length.
                out.flip();
                cellChanges.reset();
            }
        }
        List<ScanResult> networks = null;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            networks = wifi == null ? null : wifi.getScanResults();
        } catch (SecurityException e) {
            // A missing permission leaves networks null, and section 6 is skipped.
            Log.debug("vigo.tracker", "no Wi-Fi scan permission");
        }
        if (networks != null && !networks.isEmpty()) {
            out.beginSection((short) 6);
            out.write((short) networks.size());
            for (ScanResult network : networks) {
                out.write(network.BSSID);
                out.write(network.SSID);
                // The level is written as a short and the frequency as an int.
                out.write((short) network.level);
                out.write(network.frequency);
            }
            out.flip();
        }
    }

    private void schedule() {
        // A scheduled cell future means the scans already run, so repeated start or resume calls
        // do not schedule them twice.
        if (VigoDataUpdaters.cellScanFuture != null) {
            return;
        }
        if (executor == null) {
            // Created once and then reused. The thread is a daemon, so it does not keep the
            // process alive.
            executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "vigo-scans");
                thread.setDaemon(true);
                return thread;
            });
        }
        VigoDataUpdaters.wifiScanFuture = scheduleTask(VigoDataUpdaters.WIFI_SCAN_TASK);
        VigoDataUpdaters.cellScanFuture = scheduleTask(VigoDataUpdaters.CELL_SCAN_TASK);
    }

    private ScheduledFuture<?> scheduleTask(Pair<? extends Runnable, Long> task) {
        // Runs the task at once, then every task.second milliseconds.
        return executor.scheduleAtFixedRate(task.first, 0L, task.second, TimeUnit.MILLISECONDS);
    }

    private void cancel() {
        // Only the cell future is checked. Both futures are cancelled without interrupting a
        // running scan, then cleared so schedule can run again.
        if (VigoDataUpdaters.cellScanFuture != null) {
            VigoDataUpdaters.wifiScanFuture.cancel(false);
            VigoDataUpdaters.cellScanFuture.cancel(false);
            VigoDataUpdaters.wifiScanFuture = null;
            VigoDataUpdaters.cellScanFuture = null;
        }
    }
}
