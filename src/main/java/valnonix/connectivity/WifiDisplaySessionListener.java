/*
 * Implements the Wi-Fi display side of scan sessions. onSessionStart registers a receiver for the
 * platform's Wi-Fi display status broadcast once, starts a platform scan and posts a forced
 * report. Every later broadcast triggers report, which turns the status into DeviceInfo values and
 * a ConnectionState. report compares these with the last values sent and tells the
 * ConnectivityListener about changes, a lost connection and a finished scan. connect remembers its
 * request so report can notify that request's listener when the link drops. The receiver, the
 * posted report and connect's callback all run on mHandler.
 */
package valnonix.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemWifiDisplay;
import android.hardware.display.SemWifiDisplayConfig;
import android.hardware.display.SemWifiDisplayParameter;
import android.hardware.display.SemWifiDisplayStatus;
import android.os.Handler;

import com.sec.android.desktopmode.uiservice.util.DisplayManagerWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;


import dagger.Lazy;
import desktop.DmsLog;
import valnonix.connectivity.ConnectivityState.ConnectionState;

/**
 * The Wi-Fi display side of the sessions. It scans through DisplayManagerWrapper, reports the
 * displays found and the connection state to the manager whenever the platform's Wi-Fi display
 * status changes, and connects and disconnects displays.
 */
public class WifiDisplaySessionListener implements SessionListener {
    private static final String TAG = "[DMS_UI]WifiDisplaySessionListener";
    /** The connection type a display gets when it is connected for desktop mode. */
    public static final int CONNECTION_TYPE_DESKTOP_MODE = 2;

    public final Context mContext;
    public final DisplayManagerWrapper mDisplayManager;
    public final Lazy<ConnectivityListener> mListener;
    public final Handler mHandler;
    /**
     * Keyed by device id; setDeviceFlag accepts only devices in the last reported list.
     */
    public final Map<String, Boolean> mDeviceFlags = new HashMap<>();
    public boolean mScanning;
    public boolean mReceiverRegistered;
    /**
     * Last values sent to the manager. They are null until the first report, so that report always
     * counts as a change.
     */
    public ConnectionState mLastState;
    public DeviceInfo mLastActiveDevice;
    public List<DeviceInfo> mLastDevices;
    /**
     * The request whose listener hears onFailed or onDisconnected; replaced by each connect.
     */
    public ConnectRequest mConnectedRequest;

    public final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unforced, so a broadcast that leaves status, active device and device list unchanged
            // reaches the manager only if it ends a scan.
            report(false);
        }
    };

    public WifiDisplaySessionListener(Context context, DisplayManagerWrapper displayManager,
            Lazy<ConnectivityListener> listener, Handler handler) {
        mContext = context;
        mDisplayManager = displayManager;
        mListener = listener;
        mHandler = handler;
    }

    @Override
    public void onSessionStart(ScanSession session) {
        // Registered once and kept across sessions; each start still begins a new scan.
        if (!mReceiverRegistered) {
            mReceiverRegistered = true;
            // With mHandler passed in, onReceive runs on that handler's thread;
            // RECEIVER_NOT_EXPORTED limits senders to the system and this app.
            mContext.registerReceiver(mStatusReceiver, new IntentFilter(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED),
                    null, mHandler, Context.RECEIVER_NOT_EXPORTED);
        }
        mScanning = true;
        // A session without a target scans with the platform defaults; otherwise it uses the
        // target's timeout in seconds and its P2P channel.
        if (session.target == null) {
            mDisplayManager.semStartScanWifiDisplays();
        } else {
            mDisplayManager.semStartScanWifiDisplays(session.target.timeout, session.target.channel);
        }
        // Reported once the caller's start has returned, so it already holds the session.
        mHandler.post(() -> report(true));
    }

    @Override
    public void onSessionStop() {
        stopScan();
    }

    @Override
    public void onSessionEnd() {
        stopScan();
    }

    /**
     * Stop and end both land here. mScanning prevents a second platform stop call, and report also
     * clears it when the platform ends the scan itself.
     */
    private void stopScan() {
        if (mScanning) {
            mScanning = false;
            mDisplayManager.semStopScanWifiDisplays();
        }
    }

    @Override
    public void connect(ConnectRequest request) {
        DmsLog.info(TAG, "connect(), request=" + request);
        // Stored before the platform call, so a status change while connecting is already tied to
        // this request.
        mConnectedRequest = request;
        mDisplayManager.semConnectWifiDisplay(
                new SemWifiDisplayConfig(request.getDevice().getId(), CONNECTION_TYPE_DESKTOP_MODE),
                new DisplayManagerWrapper.ConnectionCallback() {
                    @Override
                    public void onFailure(int error) {
                        DmsLog.warn(TAG, "connect() failed, error=" + error + ", request=" + request);
                        // Cleared only if no newer connect has replaced the request, so a late
                        // failure of an older attempt keeps the current one.
                        if (mConnectedRequest == request) {
                            mConnectedRequest = null;
                        }
                        request.getListener().onFailed();
                    }

                    // Only logs; the CONNECTED state reaches the manager through the next status
                    // broadcast and report.
                    @Override
                    public void onSuccess(List<SemWifiDisplayParameter> parameters) {
                        DmsLog.info(TAG, "connect() succeeded, request=" + request);
                    }
                }, mHandler);
    }

    @Override
    public void disconnect() {
        mDisplayManager.semDisconnectDevice();
    }

    @Override
    public boolean setDeviceFlag(DeviceInfo device, boolean flag) {
        // The lookup uses DeviceInfo.equals, so id, name and type must all match the last report.
        // Before any report the list is null and every call returns false.
        if (mLastDevices == null || !mLastDevices.contains(device)) {
            return false;
        }
        mDeviceFlags.put(device.getId(), flag);
        return true;
    }

    /** Reports the status to the manager when it changed, or always when forced, and a scan the platform ended. */
    public void report(boolean force) {
        final SemWifiDisplayStatus status = mDisplayManager.semGetWifiDisplayStatus();
        // With no status, nothing is reported and a running scan is not marked as ended.
        if (status == null) {
            return;
        }
        final List<DeviceInfo> devices = new ArrayList<>();
        for (SemWifiDisplay display : status.getDisplays()) {
            devices.add(toDevice(display));
        }
        final ConnectionState state = toState(status.getActiveDisplayState());
        final DeviceInfo active = status.getActiveDisplay() == null ? null : toDevice(status.getActiveDisplay());
        // Taken from the previously reported state, before the fields below are overwritten.
        final boolean wasConnected = mLastState == ConnectionState.CONNECTED;
        // Read before the manager hears anything, since it may start a new scan meanwhile.
        final boolean scanEnded = mScanning && status.getScanState() == 0;
        if (scanEnded) {
            mScanning = false;
        }
        final ConnectivityListener listener = mListener.get();
        // The first report and forced reports always send. After that, for example, a display
        // renamed while state and active device stay the same changes devices.equals and still
        // triggers a send.
        if (force || state != mLastState || !Objects.equals(active, mLastActiveDevice) || !devices.equals(mLastDevices)) {
            mLastState = state;
            mLastActiveDevice = active;
            mLastDevices = devices;
            listener.onConnectionStateChanged(ConnectionType.WIFI, state, active, devices);
            // Only a move out of CONNECTED counts, for example CONNECTED to DISCONNECTING. The
            // request is cleared before the callbacks run, so a connect started from within them
            // keeps its new request.
            if (wasConnected && state != ConnectionState.CONNECTED) {
                final ConnectRequest request = mConnectedRequest;
                mConnectedRequest = null;
                if (request != null) {
                    request.getListener().onDisconnected();
                }
                listener.onDisconnect();
            }
        }
        // Sent after any state change, so the manager already has the final device list when it
        // hears that the scan ended.
        if (scanEnded) {
            listener.onScanEnded(ConnectionType.WIFI);
        }
    }

    /**
     * The device address becomes the DeviceInfo id, so equality and flags follow the address along
     * with name and type.
     */
    public static DeviceInfo toDevice(SemWifiDisplay display) {
        return new DeviceInfo(display.getDeviceAddress(), display.getDeviceName(), ConnectionType.WIFI);
    }

    /**
     * Values 1, 2 and 3 map to CONNECTING, CONNECTED and DISCONNECTING; any other value, including
     * unknown ones, maps to DISCONNECTED.
     */
    public static ConnectionState toState(int activeDisplayState) {
        switch (activeDisplayState) {
            case 1:
                return ConnectionState.CONNECTING;
            case 2:
                return ConnectionState.CONNECTED;
            case 3:
                return ConnectionState.DISCONNECTING;
            default:
                return ConnectionState.DISCONNECTED;
        }
    }
}
