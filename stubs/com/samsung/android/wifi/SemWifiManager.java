/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package com.samsung.android.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/** The hotspot (soft AP) side of Wi-Fi. */
public class SemWifiManager {
    private volatile int apState = WifiManager.WIFI_AP_STATE_DISABLED;

    public int getWifiApState() {
        return apState;
    }

    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        apState = enabled ? WifiManager.WIFI_AP_STATE_ENABLED : WifiManager.WIFI_AP_STATE_DISABLED;
        return true;
    }
}
