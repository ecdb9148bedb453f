/*
 * Wraps a DisplayManager fetched once from the Context and forwards calls to it: display listener
 * registration and the sem Wi-Fi display calls to scan, connect, disconnect and read status.
 * semConnectWifiDisplay adapts the platform's result callback to the nested ConnectionCallback.
 * isDlnaDeviceConnected combines two DLNA queries into one yes-or-no answer.
 */
package com.sec.android.desktopmode.uiservice.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemDlnaDevice;
import android.hardware.display.SemWifiDisplayConfig;
import android.hardware.display.SemWifiDisplayParameter;
import android.hardware.display.SemWifiDisplayStatus;
import android.os.Handler;

import java.util.List;

import desktop.StaticFieldLoader;

public class DisplayManagerWrapper extends StaticFieldLoader {
    private final DisplayManager mDisplayManager;

    public DisplayManagerWrapper(Context context) {
        // Fetched once here and reused by every method, so all calls reach the same DisplayManager
        // instance.
        mDisplayManager = context.getSystemService(DisplayManager.class);
    }

    public boolean isDlnaDeviceConnected() {
        SemDlnaDevice device = mDisplayManager.semGetActiveDlnaDevice();
        // True only when the active DLNA state equals 1, a device is returned, and that device is
        // not switching; the device is fetched on the line above before the state is checked, so
        // both queries run on every call.
        return mDisplayManager.semGetActiveDlnaState() == 1 &&
                device != null && !device.isSwitchingDevice();
    }

    public void semStartScanWifiDisplays() {
        mDisplayManager.semStartScanWifiDisplays();
    }

    public void semStartScanWifiDisplays(int timeout, int scanMode) {
        mDisplayManager.semStartScanWifiDisplays(timeout, scanMode);
    }

    public void registerDisplayListener(DisplayManager.DisplayListener listener, Handler handler) {
        mDisplayManager.registerDisplayListener(listener, handler);
    }

    /**
     * Receives the same failure code or parameter list that the platform callback gets in
     * semConnectWifiDisplay.
     */
    public interface ConnectionCallback {
        void onFailure(int error);

        void onSuccess(List<SemWifiDisplayParameter> parameters);
    }

    public void semConnectWifiDisplay(final SemWifiDisplayConfig config,
                                      final ConnectionCallback callback, final Handler handler) {
        // The anonymous platform callback forwards each success list and failure code to the given
        // callback unchanged, and the handler is passed on to the platform call as given.
        mDisplayManager.semConnectWifiDisplay(config, new DisplayManager.SemWifiDisplayConnectionCallback() {
            @Override
            public void onSuccess(List<SemWifiDisplayParameter> list) {
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(int error) {
                callback.onFailure(error);
            }
        }, handler);
    }

    public void semDisconnectDevice() {
        mDisplayManager.semDisconnectDevice();
    }

    public SemWifiDisplayStatus semGetWifiDisplayStatus() {
        return mDisplayManager.semGetWifiDisplayStatus();
    }

    public void semStopScanWifiDisplays() {
        mDisplayManager.semStopScanWifiDisplays();
    }

    public void unregisterDisplayListener(DisplayManager.DisplayListener listener) {
        mDisplayManager.unregisterDisplayListener(listener);
    }
}
