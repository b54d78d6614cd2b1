/*
 * Defines two tasks, each paired with a Long (60000 for the Wi-Fi scan, 1000 for the cell scan),
 * plus static slots for their scheduled futures. The Wi-Fi task asks WifiManager to start a scan,
 * checking CHANGE_WIFI_STATE first on API 23 and above. The cell task keeps only non-null,
 * registered CellInfo entries and hands them to the cell update handler. Both catch every
 * exception, so a failing run ends without effect.
 */
package com.velvinex.metrics;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

class VigoDataUpdaters {

    final static Pair<? extends Runnable, Long> WIFI_SCAN_TASK = new Pair(new Runnable() {
        public void run() {
            try {
                WifiManager wifi = (WifiManager) config.instance.context.getSystemService(Context.WIFI_SERVICE);
                if (Build.VERSION.SDK_INT >= 23) {
                    // On API 23 and above the scan is requested only when CHANGE_WIFI_STATE is
                    // granted; below that no permission check is made.
                    if (config.instance.context.checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED &&
                            wifi != null) {
                        wifi.startScan();
                    }
                } else {
                    if (wifi != null) {
                        wifi.startScan();
                    }
                }
            } catch (Exception e) {
                // no-op
            }
        }
    }, 60000L);

    @TargetApi(17)
    final static Pair<? extends Runnable, Long> CELL_SCAN_TASK = new Pair(new Runnable() {
        public void run() {
            try {
                TelephonyManager tmanager = config.instance.telephonyManager;
                List cellLocations = null;
                if (tmanager != null) {
                    // getAllCellInfo can return null, in which case the handler is not called and
                    // the held cells stay as they were.
                    cellLocations = tmanager.getAllCellInfo();
                }
                if (cellLocations != null) {
                    List filteredResults = new ArrayList();
                    for (CellInfo info : (List<CellInfo>) cellLocations) {
                        if (info != null && info.isRegistered()) {
                            filteredResults.add(info);
                        }
                    }
                    // An empty filtered list still reaches the handler, which then reports any
                    // held cells inactive and clears them.
                    config.instance.cellUpdateHandler.onCellInfoChanged(filteredResults);
                }
            } catch (Exception e) {
                // no-op
            }
        }
    }, 1000L);

    /**
     * Futures of the scheduled scan tasks, null until assigned.
     */
    static ScheduledFuture<?> wifiScanFuture = null;
    static ScheduledFuture<?> cellScanFuture = null;
}
