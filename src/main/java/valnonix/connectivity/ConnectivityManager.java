/*
 * Runs at most one scan session at a time over a map of SessionListeners keyed by ConnectionType.
 * Start, stop, end and disconnect go to every listener, while connect, disconnect and flag changes
 * go to the listener for a device's type. Connection updates arrive through the
 * ConnectivityListener methods, are stored in DeviceStateHolder and are then reported to the
 * current session's callback. Connecting while a different device is active disconnects it and
 * parks the request: handleDisconnect restarts the request's session, and
 * handleConnectionStateChanged retries the request once the state reaches DISCONNECTED.
 * Confirmation dialogs are built at once but shown from a runnable posted on mHandler.
 */
package valnonix.connectivity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.display.SemWifiDisplayStatus;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.sec.android.desktopmode.uiservice.R;
import com.sec.android.desktopmode.uiservice.util.DisplayManagerWrapper;
import com.sec.android.desktopmode.uiservice.util.RefDesktopModeUiConstants;
import com.sec.android.desktopmode.uiservice.util.RefSemDesktopModeManager;

import valnonix.connectivity.ConnectivityState.ConnectionState;
import desktop.DexFeatures;
import desktop.DexUtils;
import desktop.DmsLog;
import androidx.appcompat.app.AlertDialog;

import dagger.Lazy;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

public class ConnectivityManager implements ConnectivityController, ConnectivityListener {

    /**
     * Holds the device list, active device, connection state and pending request; getState returns
     * its getConnectivityState result.
     */
    public final DeviceStateHolder mMutableState;
    /**
     * One SessionListener per ConnectionType, resolved on first use; if a type is missing from the
     * map, getListener throws NullPointerException.
     */
    public final Lazy<Map<ConnectionType, SessionListener>> mSessionsProvider;
    public final SemDesktopModeManager mDesktopModeManager;
    public final DisplayManagerWrapper mDisplayManager;
    public final Handler mHandler;
    /**
     * Dialog built by showConnectDialog; null when none is tracked, and reset by dismissDialog or
     * by the dismiss listener of that same dialog.
     */
    public AlertDialog mDialog;
    /**
     * The only session whose calls are honoured; null when no session is running.
     */
    public ScanSession mCurrentSession;
    /**
     * Kept as one instance so that dismissDialog can remove exactly the posted show request.
     */
    public final Runnable mShowDialogRunnable = () -> showDialog();

    public ConnectivityManager(
            Lazy<Map<ConnectionType, SessionListener>> sessionsProvider,
            SemDesktopModeManager desktopModeManager,
            DisplayManagerWrapper displayManager,
            DeviceStateHolder mutableState,
            Handler handler
    ) {
        mSessionsProvider = sessionsProvider;
        mDesktopModeManager = desktopModeManager;
        mDisplayManager = displayManager;
        mMutableState = mutableState;
        mHandler = handler;
    }

    /**
     * Restarting the same session returns before anything is reset. For a new session, scan state
     * is reset and any old session is stopped (dialog dismissed, onSessionStop on every listener).
     * Every listener then gets onSessionStart, and only after that is the old callback told
     * onSessionEnded. By then mCurrentSession is the new session, so calls made from that callback
     * with the old session are ignored.
     */
    @Override
    public void startScanning(ScanSession session) {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]ConnectivityManager",
                    "startScanning(), session=" + session + ", mCurrentSession=" + mCurrentSession);
        }
        ScanSession currentSession = mCurrentSession;
        if (currentSession == session) {
            return;
        }
        mMutableState.resetScanState();
        if (currentSession != null) {
            DmsLog.warn("[DMS_UI]ConnectivityManager",
                    "startScanning(), oldSession=" + currentSession + " is already in progress. Calling stopScanning() first...");
            stopScanning(currentSession);
        }
        forEachListener(listener -> startSession(session, listener));
        mCurrentSession = session;
        if (currentSession != null) {
            currentSession.callback.onSessionEnded(currentSession);
        }
    }

    /**
     * Sessions are bound to this manager as their controller; createDefaultSession passes a null
     * target.
     */
    public ScanSession createSession(SessionTarget target, SessionCallback callback) {
        return new ScanSession(this, target, callback);
    }

    public ScanSession createDefaultSession(SessionCallback callback) {
        return createSession(null, callback);
    }

    /**
     * Ignored for any session but the current one. Asks the desktop mode manager to minimize
     * tasks, calls disconnect on the listener for the active device's type, tells every listener
     * onSessionStop and clears mCurrentSession. Because the session is cleared, a parked request
     * needs handleDisconnect to restart its session.
     */
    @Override
    public void disconnect(ScanSession session) {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]ConnectivityManager",
                    "disconnect(), session=" + session + ", mCurrentSession=" + mCurrentSession);
        }
        if (mCurrentSession != session) {
            return;
        }
        minimizeTasks();
        DeviceInfo activeDevice = mMutableState.getActiveDevice();
        if (activeDevice != null) {
            getListenerFor(activeDevice).disconnect();
        }
        forEachListener(SessionListener::onSessionStop);
        mCurrentSession = null;
    }

    /**
     * Same as endSession except that listeners receive onSessionStop; the session's own callback
     * is not notified here.
     */
    @Override
    public void stopScanning(ScanSession session) {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]ConnectivityManager",
                    "stopScanning(), session=" + session + ", mCurrentSession=" + mCurrentSession);
        }
        if (mCurrentSession != session) {
            return;
        }
        dismissDialog();
        forEachListener(SessionListener::onSessionStop);
        mCurrentSession = null;
    }

    @Override
    public void showConnectionDialog(
            ScanSession session,
            Context context,
            String id,
            ConnectionDialogListener listener
    ) {
        DmsLog.debug("[DMS_UI]ConnectivityManager", "showConnectionDialog(), session=" + session
                + ", mCurrentSession=" + mCurrentSession + ", id=" + id + ", listener=" + listener);
        if (mCurrentSession != session) {
            return;
        }
        // Any earlier dialog is dismissed first, so only one is tracked in mDialog. An id that
        // matches no device goes to listener.onDeviceMissing instead of building a dialog.
        dismissDialog();
        DexUtils.ifPresentOrElse(
                findDeviceById(id),
                device -> connectAndShowDialog(context, session, listener, device),
                listener::onDeviceMissing
        );
    }

    private void connectAndShowDialog(
            Context context,
            ScanSession session,
            ConnectionDialogListener listener,
            DeviceInfo device
    ) {
        ConnectRequest request = new ConnectRequest(context, session, device, listener);
        showConnectDialog(request);
    }

    /**
     * Removing the posted runnable first keeps a dialog that was built but not yet shown from
     * appearing later.
     */
    public void dismissDialog() {
        mHandler.removeCallbacks(mShowDialogRunnable);
        Dialog dialog = mDialog;
        if (dialog != null) {
            dialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * A wifi display status whose active state is anything but 0 or 3 means not idle; a null
     * status counts as 0. Otherwise the manager is idle when the state is DISCONNECTING or
     * DISCONNECTED, or when no active device is of type DEX_FOR_PC. Example: state CONNECTED,
     * status 0 and an active DEX_FOR_PC device give false; the same with any other device type
     * gives true.
     */
    @Override
    public boolean isIdle() {
        SemWifiDisplayStatus wifiDisplayStatus = mDisplayManager.semGetWifiDisplayStatus();
        int activeState = wifiDisplayStatus != null ? wifiDisplayStatus.getActiveDisplayState() : 0;
        if (activeState != 3 && activeState != 0) {
            return false;
        }

        ConnectivityState state = getState();
        ConnectionState connectionState = state.getState();
        return connectionState == ConnectionState.DISCONNECTING
                || connectionState == ConnectionState.DISCONNECTED
                || !state.getActiveDevice()
                .filter(ConnectivityManager::isDexForPc)
                .isPresent();
    }

    /**
     * Tears down the current session with onSessionEnd on every listener. Notifying the session's
     * own callback is left to the caller, as handleScanForcefullyEnded does.
     */
    @Override
    public void endSession(ScanSession session) {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]ConnectivityManager",
                    "endSession(), session=" + session + ", mCurrentSession=" + mCurrentSession);
        }
        if (mCurrentSession != session) {
            return;
        }
        dismissDialog();
        forEachListener(SessionListener::onSessionEnd);
        mCurrentSession = null;
    }

    public final void handleDisconnect() {
        // The pending request is not cleared here; it stays parked until
        // handleConnectionStateChanged retries it.
        ConnectRequest pendingRequest = mMutableState.getPendingRequest();
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]ConnectivityManager",
                    "handleDisconnectCalled(), pendingRequest=" + pendingRequest);
        }
        // A pending request restarts its own session. This is needed because disconnect cleared
        // mCurrentSession, and the retry in handleConnectionStateChanged only runs for the
        // current session.
        if (pendingRequest != null) {
            startScanning(pendingRequest.getSession());
        }
    }

    /**
     * Only reachable from the Runnable given to updateConnectionState. Nothing is reported when
     * there is no current session or the state holder is not ready. The retry fires only when all
     * three hold: a request is parked, the state is DISCONNECTED, and the device list still
     * contains the request's device. For example, a parked request for a device that has dropped
     * out of the list stays parked.
     */
    private void handleConnectionStateChanged(
            ConnectionType connectionType,
            ConnectionState state,
            DeviceInfo activeDevice,
            List<DeviceInfo> devices
    ) {
        DmsLog.info("[DMS_UI]ConnectivityManager",
                "handleConnectionStateChanged(), "
                        + "connectionType=" + connectionType
                        + ", state=" + state
                        + ", activeDevice=" + activeDevice
                        + ", devices=" + devices
                        + ", mMutableState=" + mMutableState);
        ScanSession session = mCurrentSession;
        if (session == null || !mMutableState.isReady()) {
            return;
        }
        session.callback.onStateChanged(getState());
        // A request queued while another device was connected is retried once that device is gone
        ConnectRequest pendingRequest = mMutableState.getPendingRequest();
        if (pendingRequest == null
                || mMutableState.getState() != ConnectionState.DISCONNECTED
                || !mMutableState.getDevices().containsValue(pendingRequest.getDevice())) {
            return;
        }
        // The request is cleared before retrying. handleConnect may park it again if another
        // device is active.
        mMutableState.setPendingRequest(null);
        handleConnect(pendingRequest);
    }

    public final void handleScanForcefullyEnded(ConnectionType connectionType) {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]ConnectivityManager",
                    "handleScanForcefullyEnded(), type=" + connectionType + ", mCurrentSession=" + mCurrentSession);
        }
        ScanSession session = mCurrentSession;
        if (session == null) {
            return;
        }
        // endSession clears mCurrentSession, so the session is captured first in order to notify
        // its callback afterwards.
        endSession(session);
        session.callback.onSessionEnded(session);
    }

    public final void dispatchConnectionState(
            ConnectionType connectionType,
            ConnectionState state,
            DeviceInfo activeDevice,
            List<DeviceInfo> devices
    ) {
        mMutableState.updateConnectionState(
                connectionType, state, activeDevice, devices,
                () -> handleConnectionStateChanged(connectionType, state, activeDevice, devices)
        );
    }

    /**
     * Returns false when no device has the id; otherwise returns what the listener for the
     * device's type returns from setDeviceFlag.
     */
    public boolean setDeviceFlagById(String id, boolean flag) {
        return findDeviceById(id)
                .map(device -> updateDeviceFlag(flag, device))
                .orElse(false);
    }

    private Boolean updateDeviceFlag(boolean flag, DeviceInfo device) {
        return getListenerFor(device).setDeviceFlag(device, flag);
    }

    /**
     * Returns the first device whose id equals the argument exactly; a null id matches nothing,
     * since getId().equals(null) is false.
     */
    public final Optional<DeviceInfo> findDeviceById(String id) {
        return mMutableState.getDevices().values()
                .stream()
                .filter(device -> matchesDeviceId(id, device))
                .findFirst();
    }

    /**
     * Once the session check passes there are three outcomes. With state DISCONNECTED and no
     * active device, the listener for the device's type connects. With a different device active,
     * that device is disconnected and the request parked. Otherwise nothing happens, for example
     * when the same device is already active, or when there is no active device but the state is
     * CONNECTING.
     */
    public final void handleConnect(ConnectRequest connectionRequest) {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]ConnectivityManager",
                    "handleConnect(), connectionRequest=" + connectionRequest + ", mCurrentSession=" + mCurrentSession);
        }
        if (mCurrentSession != connectionRequest.getSession()) {
            return;
        }
        DeviceInfo activeDevice = mMutableState.getActiveDevice();
        if (mMutableState.getState() == ConnectionState.DISCONNECTED && activeDevice == null) {
            getListenerFor(connectionRequest.getDevice()).connect(connectionRequest);
        } else if (activeDevice != null && !activeDevice.getId().equals(connectionRequest.getDevice().getId())) {
            // disconnect clears mCurrentSession. The pending request's session is restarted in
            // handleDisconnect.
            disconnect(connectionRequest.getSession());
            mMutableState.setPendingRequest(connectionRequest);
        }
    }

    /**
     * The title is formatted with the device name, and the content uses the tablet string when
     * DexFeatures.isTablet is set. mDialog is overwritten here without dismissing an earlier
     * dialog; showConnectionDialog dismisses first.
     */
    public final void showConnectDialog(ConnectRequest connectionRequest) {
        Context context = connectionRequest.getContext();
        String title = context.getString(
                R.string.dex_dialog_wireless_dex_cdd_dialog_title,
                connectionRequest.getDevice().getName()
        );
        String content = DexUtils.getStringWithArg(
                context,
                DexFeatures.isTablet
                        ? R.string.dex_dialog_wireless_dex_cdd_dialog_content_tablet
                        : R.string.dex_dialog_wireless_dex_cdd_dialog_content,
                R.string.samsung_dex
        );
        mDialog = DexUtils.buildAlertDialog(context, title, content,
                R.string.dex_dialog_wireless_dex_button,
                (d, w) -> onDialogConfirmed(connectionRequest, d, w),
                R.string.dex_dialog_wireless_dex_cancel_button,
                (d, w) -> onDialogCancelled(connectionRequest, d, w),
                d -> onDialogDismissed(connectionRequest, d)
        );
        // Showing happens later on mHandler's thread, which lets dismissDialog cancel it
        // beforehand.
        mHandler.post(mShowDialogRunnable);
    }

    private void onDialogConfirmed(ConnectRequest connectionRequest, DialogInterface dialog, int which) {
        handleConnect(connectionRequest);
        // onConnected fires whether handleConnect connected, parked the request or ignored it.
        connectionRequest.getListener().onConnected();
    }

    public static void onDialogCancelled(ConnectRequest connectionRequest, DialogInterface dialog, int which) {
        connectionRequest.getListener().onCancelled();
    }

    /**
     * onDismissed is skipped when the listener reports the request as already handled. mDialog is
     * cleared only if it is still this dialog, so a late dismissal of an older dialog leaves a
     * newer one tracked.
     */
    private void onDialogDismissed(ConnectRequest connectionRequest, DialogInterface dialog) {
        if (!connectionRequest.getListener().isHandled()) {
            connectionRequest.getListener().onDismissed();
        }
        if (mDialog == dialog) {
            mDialog = null;
        }
    }

    private void showDialog() {
        Dialog dialog = mDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Does nothing without a desktop mode manager; otherwise sends a one-entry Bundle carrying the
     * minimize-tasks command.
     */
    public final void minimizeTasks() {
        if (mDesktopModeManager != null) {
            Bundle msg = new Bundle(1);
            msg.putInt(
                    RefDesktopModeUiConstants.MESSAGE_KEY_COMMAND,
                    RefDesktopModeUiConstants.MESSAGE_COMMAND_MINIMIZE_TASKS
            );
            RefSemDesktopModeManager.sendMessage(mDesktopModeManager, msg);
        }
    }

    public static boolean isDexForPc(DeviceInfo device) {
        return device.getType() == ConnectionType.DEX_FOR_PC;
    }

    public static boolean matchesDeviceId(String id, DeviceInfo device) {
        return device.getId().equals(id);
    }

    public static void startSession(ScanSession session, SessionListener listener) {
        listener.onSessionStart(session);
    }

    public final SessionListener getListenerFor(DeviceInfo device) {
        return getListener(device.getType());
    }

    /**
     * requireNonNull makes a missing map entry fail here with NullPointerException instead of
     * handing null to callers.
     */
    public final SessionListener getListener(ConnectionType type) {
        SessionListener listener = mSessionsProvider.get().get(type);
        Objects.requireNonNull(listener);
        return listener;
    }

    /**
     * The ConnectivityListener callbacks only delegate: scan end goes to
     * handleScanForcefullyEnded, disconnect to handleDisconnect and state changes to
     * dispatchConnectionState.
     */
    @Override
    public void onScanEnded(ConnectionType type) {
        handleScanForcefullyEnded(type);
    }

    @Override
    public void onDisconnect() {
        handleDisconnect();
    }

    @Override
    public void onConnectionStateChanged(
            ConnectionType type,
            ConnectionState connectionState,
            DeviceInfo activeDevice,
            List<DeviceInfo> devices
    ) {
        dispatchConnectionState(type, connectionState, activeDevice, devices);
    }

    public ConnectivityState getState() {
        return mMutableState.getConnectivityState();
    }

    public final void forEachListener(Consumer<SessionListener> action) {
        mSessionsProvider.get().values().forEach(action);
    }

}
