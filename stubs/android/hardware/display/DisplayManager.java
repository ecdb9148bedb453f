/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.hardware.display;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sem* members added to DisplayManager. The device's Wi-Fi displays are shared by every
 * DisplayManager: the run sets the nearby ones, a scan makes them visible in the status, a connect
 * to a nearby one succeeds, and each status change is announced by the
 * ACTION_WIFI_DISPLAY_STATUS_CHANGED broadcast. The run also sets the DLNA fields.
 */
public final class DisplayManager {
    public static final String ACTION_WIFI_DISPLAY_STATUS_CHANGED = "android.hardware.display.action.WIFI_DISPLAY_STATUS_CHANGED";
    private Context mContext;

    private static List<SemWifiDisplay> semNearbyWifiDisplays;
    private static SemWifiDisplayStatus semWifiDisplayStatus;
    public static int semActiveDlnaState;
    public static SemDlnaDevice semActiveDlnaDevice;

    public interface SemWifiDisplayConnectionCallback {
        void onSuccess(List<SemWifiDisplayParameter> parameters);

        void onFailure(int error);
    }

    /** The device's part: which Wi-Fi displays are near; the status starts idle again. */
    public static synchronized void semSetNearbyWifiDisplays(List<SemWifiDisplay> displays) {
        semNearbyWifiDisplays = new ArrayList<>(displays);
        semWifiDisplayStatus = null;
    }

    public SemDlnaDevice semGetActiveDlnaDevice() {
        return semActiveDlnaDevice;
    }

    public int semGetActiveDlnaState() {
        return semActiveDlnaState;
    }

    public SemWifiDisplayStatus semGetWifiDisplayStatus() {
        synchronized (DisplayManager.class) {
            if (semWifiDisplayStatus == null) {
                semWifiDisplayStatus = new SemWifiDisplayStatus(0, 0, 0, null, Collections.<SemWifiDisplay>emptyList());
            }
            return semWifiDisplayStatus;
        }
    }

    public void semStartScanWifiDisplays() {
        semStartScanWifiDisplays(0, 0);
    }

    public void semStartScanWifiDisplays(int timeout, int scanMode) {
        SemWifiDisplayStatus s = semGetWifiDisplayStatus();
        List<SemWifiDisplay> nearby = semNearbyWifiDisplays == null ? Collections.<SemWifiDisplay>emptyList() : semNearbyWifiDisplays;
        semUpdateStatus(new SemWifiDisplayStatus(1, s.getActiveDisplayState(), s.getConnectedState(), s.getActiveDisplay(), new ArrayList<>(nearby)));
    }

    public void semStopScanWifiDisplays() {
        SemWifiDisplayStatus s = semGetWifiDisplayStatus();
        semUpdateStatus(new SemWifiDisplayStatus(0, s.getActiveDisplayState(), s.getConnectedState(), s.getActiveDisplay(), s.getDisplays()));
    }

    public void semConnectWifiDisplay(SemWifiDisplayConfig config, final SemWifiDisplayConnectionCallback callback, Handler handler) {
        if (handler == null) {
            handler = new Handler(mContext.getMainLooper());
        }
        SemWifiDisplay found = null;
        if (semNearbyWifiDisplays != null) {
            for (SemWifiDisplay display : semNearbyWifiDisplays) {
                if (display.getDeviceAddress().equals(config.deviceAddress)) {
                    found = display;
                    break;
                }
            }
        }
        if (found == null) {
            handler.post(() -> callback.onFailure(-1));
            return;
        }
        SemWifiDisplayStatus s = semGetWifiDisplayStatus();
        semUpdateStatus(new SemWifiDisplayStatus(s.getScanState(), 2, config.connectionType, found, s.getDisplays()));
        handler.post(() -> callback.onSuccess(new ArrayList<SemWifiDisplayParameter>()));
    }

    public void semDisconnectDevice() {
        SemWifiDisplayStatus s = semGetWifiDisplayStatus();
        if (s.getActiveDisplay() != null) {
            semUpdateStatus(new SemWifiDisplayStatus(s.getScanState(), 0, 0, null, s.getDisplays()));
        }
    }

    private void semUpdateStatus(SemWifiDisplayStatus status) {
        synchronized (DisplayManager.class) {
            semWifiDisplayStatus = status;
        }
        mContext.sendBroadcast(new Intent(ACTION_WIFI_DISPLAY_STATUS_CHANGED));
    }
}
