/*
 * Runs a BLE GATT server that takes text commands written to one characteristic and answers each
 * by notification. openGattServer retries opening the server once a second for up to ten ticks.
 * Once it is open, each characteristic write is moved onto the handler's thread, parsed, checked
 * for the "dex" type and turned into a connectivity session that must resolve within five seconds.
 * The outcome string is stored, notified to the writing device and the write acknowledged, and a
 * successful session goes on to a connect flow. The shared state (server, open flags, current
 * session, last command and result) is reset by closeGattServer, which also cancels pending timers
 * and subscriptions.
 */
package ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.sec.android.desktopmode.uiservice.R;

import valnonix.connectivity.ConnectionDialogListener;
import connectivity.ConnectionLogger;
import valnonix.connectivity.ConnectionType;
import valnonix.connectivity.ConnectivityManager;
import valnonix.connectivity.ConnectivityState;
import valnonix.connectivity.ScanSession;
import valnonix.connectivity.SessionCallback;
import valnonix.connectivity.SessionTarget;

import desktop.DexFeatures;
import desktop.DexUtils;
import desktop.DmsLog;
import desktop.SemApi;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;

import parsing.CommandParseException;

public class GattServerManager {
    public static final UUID SERVICE_UUID = UUID.fromString("1e5ed7a3-9e92-41c1-af60-6a15643dfb34");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("fc4e4003-dd1f-4896-bc77-35a759445f69");
    /**
     * Last accepted dex command, last result string and arrival time of the last write; they are
     * read only by dump.
     */
    public String mLastGattCommand;
    public String mLastGattResult;
    public String mLastGattWriteTime;
    /**
     * Non-null only between a successful tryOpenGattServer tick and closeGattServer; the callbacks
     * below dereference it directly.
     */
    public BluetoothGattServer mGattServer = null;
    /**
     * Opening stays true while the retry timer runs, and opened becomes true only when a tick
     * succeeds; together they make openGattServer return early until closeGattServer clears both.
     */
    public boolean mGattServerOpening = false;
    public boolean mGattServerOpened = false;
    public String mGattServerOpenedTime;
    /**
     * Holds the open-retry timer and every pending connect subscription so closeGattServer can
     * cancel them all with clear(), which leaves the container usable again.
     */
    public final CompositeDisposable mDisposables = new CompositeDisposable();
    public Context mContext;
    public final ConnectivityManager mConnectionManager;
    public final Handler mHandler;
    /**
     * Session most recently created by connectDex; compared by identity in onSessionEnded and
     * stopped on close.
     */
    public ScanSession mDexConnection = null;
    /**
     * Only characteristic writes are handed to mHandler; every other callback answers or logs
     * inline on the thread that delivered it.
     */
    public BluetoothGattServerCallback mGattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice bluetoothDevice, int status, int newState) {
            if (DexFeatures.debugEnabled) {
                DmsLog.info(GattServerManager.TAG, "onConnectionStateChange(), status=" + status + ", newState=" + GattServerManager.this.stateToString(newState) + ", address=" + bluetoothDevice.getAddress());
            }
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            if (DexFeatures.debugEnabled) {
                DmsLog.info(GattServerManager.TAG, "onServiceAdded(), status=" + status + ", service=" + service);
            }
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice bluetoothDevice, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            if (DexFeatures.debugEnabled) {
                DmsLog.debug(GattServerManager.TAG, "onCharacteristicReadRequest(), uuid=" + characteristic.getUuid());
            }
            // Reads are always rejected with GATT_FAILURE, so clients get results only through the
            // notification that sendGattResult sends.
            GattServerManager.this.mGattServer.sendResponse(bluetoothDevice, requestId, BluetoothGatt.GATT_FAILURE, 0, null);
        }

        @Override
        public void onCharacteristicWriteRequest(final BluetoothDevice device, final int requestId, final BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // Timestamp and decoded text are captured here so the stored write time reflects
            // arrival, not when the handler thread gets to it; the whole value is decoded as one
            // UTF-8 command string.
            final String currentTimestamp = DexUtils.currentTimestamp();
            final String s = new String(value, StandardCharsets.UTF_8);
            if (DexFeatures.debugEnabled) {
                DmsLog.info(GattServerManager.TAG, "onCharacteristicWriteRequest(), uuid=" + characteristic.getUuid() + ", address=" + device.getAddress() + ", data=" + s);
            }
            DexUtils.runOnMainThread(GattServerManager.this.mHandler, () -> {
                GattServerManager.this.mLastGattWriteTime = currentTimestamp;
                GattServerManager.this.handleWriteCommand(device, requestId, characteristic, s);
            });
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            // Descriptor reads and writes are each acknowledged with success and no payload; the
            // written value is not stored.
            GattServerManager.this.mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice bluetoothDevice, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            GattServerManager.this.mGattServer.sendResponse(bluetoothDevice, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
        }

        @Override
        public void onNotificationSent(BluetoothDevice bluetoothDevice, int status) {
            if (DexFeatures.debugEnabled) {
                DmsLog.debug(GattServerManager.TAG, "onNotificationSent(), status=" + status + ", address=" + bluetoothDevice.getAddress());
            }
        }
    };

    private static final String TAG = "[DMS_UI]GattServer";

    /**
     * Only stores collaborators; nothing is opened until openGattServer is called.
     */
    public GattServerManager(Context context, ConnectivityManager connectionManager, Handler handler) {
        mContext = context;
        mConnectionManager = connectionManager;
        mHandler = handler;
    }

    /**
     * Parsing is checked before the characteristic UUID, so an unparseable write gets "CommandErr"
     * even on an unknown characteristic, while a parsed command on any other characteristic gets
     * "UnknownErr".
     */
    public final void handleWriteCommand(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, String data) {
        UUID uuid = characteristic.getUuid();
        GattCommand gattCommand = parseGattCommand(data);
        if (gattCommand == null) {
            sendGattResult(device, requestId, characteristic, null, "CommandErr");
            return;
        }
        if (CHARACTERISTIC_UUID.equals(uuid)) {
            handleDexCommand(device, requestId, characteristic, gattCommand);
        } else {
            sendGattResult(device, requestId, characteristic, gattCommand, "UnknownErr");
        }
    }

    /**
     * Returns null when GattCommand.parse throws CommandParseException, after logging it;
     * handleWriteCommand treats null as a command error.
     */
    public final GattCommand parseGattCommand(final String data) {
        GattCommand gattCommand = null;
        try {
            gattCommand = GattCommand.parse(data);
        } catch (CommandParseException e) {
            DmsLog.errorWithThrowable(TAG, "getGattCommand() parsing fail", e);
        }
        return gattCommand;
    }

    /**
     * Every outcome, errors included, follows the same order: record it for dump, put the text in
     * the characteristic, notify the writing device (false requests a notification, not an
     * indication), then acknowledge the write with GATT_SUCCESS. The GATT status therefore never
     * signals failure, and the client must read the result string. gattCommand may be null and is
     * used only for logging.
     */
    public final void sendGattResult(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, GattCommand gattCommand, String result) {
        mLastGattResult = result;
        characteristic.setValue(result);
        mGattServer.notifyCharacteristicChanged(device, characteristic, false);
        if (DexFeatures.debugEnabled) {
            DmsLog.info(TAG, "handleGattResult(), command=" + gattCommand + ", result=" + result);
        }
        mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
    }

    /**
     * Only commands whose type is exactly "dex" proceed; anything else gets "NotSupported" and is
     * not recorded in mLastGattCommand.
     */
    public final void handleDexCommand(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, GattCommand gattCommand) {
        if (!"dex".equals(gattCommand.getType())) {
            sendGattResult(device, requestId, characteristic, gattCommand, "NotSupported");
            if (DexFeatures.debugEnabled) {
                DmsLog.warn(TAG, "handleDataGattCommand() GATT_RESULT_FAIL_NOT_SUPPORTED_COMMAND=" + gattCommand);
            }
            return;
        }
        mLastGattCommand = gattCommand.toString();
        String p2pMac = gattCommand.getP2pMac();
        int p2pChannel = gattCommand.getP2pChannel();
        String displayName = gattCommand.getDisplayName();
        if (DexFeatures.debugEnabled) {
            DmsLog.info(TAG, "handleDataGattCommand(), p2pMac=" + p2pMac + ", p2pChannel=" + p2pChannel + ", displayName=" + displayName);
        }
        processGattCommand(device, requestId, characteristic, gattCommand, p2pMac, p2pChannel, displayName);
    }

    /**
     * Single.create runs connectDex as soon as it is subscribed, which happens right here.
     * connectionRef keeps the created session reachable, so if no callback resolves the Single
     * within five seconds, the timeout error is replaced by ConnectResult(false, session) and
     * handleGattCommandResult can stop that session. For example, a DISCONNECTED state with the
     * flag reset after 2 s yields "Success", while 5 s of silence yields "NotStartedDex".
     */
    public final void processGattCommand(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, GattCommand gattCommand, String p2pMac, int p2pChannel, String displayName) {
        AtomicReference<ScanSession> connectionRef = new AtomicReference<>();
        mDisposables.add(Single.<ConnectResult>create(callback ->
                connectDex(p2pMac, connectionRef, p2pChannel, callback)
        ).timeout(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).onErrorReturn(e ->
                new ConnectResult(false, connectionRef.get())
        ).subscribe((result, throwable) ->
                handleGattCommandResult(displayName, p2pMac, device, requestId, characteristic, gattCommand, result, throwable)
        ));
    }

    /**
     * Resolves the emitter in two ways. A DISCONNECTED state while mDexConnection is set, with
     * setDeviceFlagById(p2pMac, false) returning true, gives success; the end of the current
     * session gives failure. The emitter ignores any signal after its first, so a later
     * onSessionEnded after success does not change the result.
     */
    private void connectDex(final String p2pMac, final AtomicReference<ScanSession> connectionRef, final int p2pChannel, SingleEmitter<ConnectResult> callback) {
        SessionCallback sessionCallback = new SessionCallback() {
            @Override
            public void onStateChanged(ConnectivityState state) {
                if (mDexConnection != null) {
                    if (state.getState() == ConnectivityState.ConnectionState.DISCONNECTED) {
                        if (mConnectionManager.setDeviceFlagById(p2pMac, false)) {
                            callback.onSuccess(new ConnectResult(true, connectionRef.get()));
                        }
                    }
                }
            }

            @Override
            public void onSessionEnded(ScanSession session) {
                // The identity check ignores sessions other than the latest one, so an older
                // session ending neither clears the field nor resolves this emitter.
                if (session == mDexConnection) {
                    mDexConnection = null;
                    callback.onSuccess(new ConnectResult(false, session));
                }
            }
        };
        ScanSession session = mConnectionManager.createSession(new SessionTarget(p2pChannel, 5), sessionCallback);
        // Stored before start() so the timeout fallback can still reach the session if no callback
        // ever fires; mDexConnection is assigned only after start() returns.
        connectionRef.set(session);
        session.start();
        mDexConnection = session;
    }

    /**
     * Success needs both the flag and a session. On failure the session, if there is one, is
     * stopped after "NotStartedDex" is sent, so a timed-out attempt does not keep running.
     */
    private void handleGattCommandResult(String displayName, String p2pMac, BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, GattCommand gattCommand, ConnectResult result, Throwable throwable) {
        if (result != null && result.success && result.connection != null) {
            startDexSession(result.connection, displayName, p2pMac);
            if (DexFeatures.debugEnabled) {
                DmsLog.info(TAG, "handleDataGattCommand(), GATT_RESULT_SUCCESS");
            }
            sendGattResult(device, requestId, characteristic, gattCommand, "Success");
        } else {
            if (DexFeatures.debugEnabled) {
                DmsLog.warn(TAG, "handleDataGattCommand(), GATT_RESULT_FAIL_NOT_STARTED_DEX");
            }
            sendGattResult(device, requestId, characteristic, gattCommand, "NotStartedDex");
            if (result != null && result.connection != null) {
                result.connection.stop();
            }
        }
    }

    /**
     * Hands the session to its connect flow with a listener: dismissal or failure stops the
     * session (failure also shows a toast naming displayName), while connect and disconnect are
     * only logged as Wi-Fi connections. ConnectionLogger.reset() runs after connect() has been
     * called.
     */
    public final void startDexSession(final ScanSession session, final String displayName, final String p2pMac) {
        ConnectionDialogListener listener = new ConnectionDialogListener() {
            @Override
            public void onDismissed() {
                super.onDismissed();
                session.stop();
            }

            @Override
            public void onFailed() {
                super.onFailed();
                DexUtils.showToast(mContext, mContext.getString(R.string.dex_toast_connection_fail, displayName));
                session.stop();
            }

            @Override
            public void onConnected() {
                super.onConnected();
                ConnectionLogger.logConnected(true, ConnectionType.WIFI);
            }

            @Override
            public void onDisconnected() {
                super.onDisconnected();
                ConnectionLogger.logDisconnected(true, true, ConnectionType.WIFI);
            }
        };
        session.connect(mContext, p2pMac, listener);
        ConnectionLogger.reset();
    }

    /**
     * Opening is marked before the timer starts, so repeated calls during the retry window return
     * early.
     */
    public void openGattServer() {
        if (mGattServerOpening || mGattServerOpened) {
            if (DexFeatures.debugEnabled) {
                DmsLog.info(TAG, "openGattServer(), already opening or opened");
            }
            return;
        }
        mGattServerOpening = true;
        startRetryTimer(
                10L,
                0L,
                1000L,
                retryCount -> tryOpenGattServer(retryCount),
                retryCount -> onOpenResult(retryCount)
        );
    }

    /**
     * interval emits 0, 1, 2, and so on every period ms after initialDelay. take stops it after
     * maxAttempts ticks, filter runs the open attempt on each tick, and first passes on the index
     * of the first tick that succeeded, or -1 if none did; errors also become -1. With 10 ticks at
     * 1000 ms, BLE becoming ready on the third tick gives onResult(2), and BLE never ready gives
     * onResult(-1) after about 9 s.
     */
    public final void startRetryTimer(long maxAttempts, long initialDelay, long period, Predicate<Long> filter, Consumer<Long> onResult) {
        mDisposables.add(Observable.interval(initialDelay, period, TimeUnit.MILLISECONDS).take(maxAttempts).subscribeOn(AndroidSchedulers.mainThread()).filter(filter).first(-1L).onErrorReturnItem(-1L).subscribe(onResult));
    }

    /**
     * Checks the manager, the adapter and BLE readiness in that order, returning false with a log
     * at the first one missing so the timer tries again. true means the server is open and
     * addService accepted the request; onServiceAdded reports the final outcome later.
     */
    public final boolean tryOpenGattServer(long retryCount) {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            logOpenFailure(retryCount, "BluetoothManager is null");
            return false;
        } else if (bluetoothManager.getAdapter() == null) {
            logOpenFailure(retryCount, "BluetoothAdapter is null");
            return false;
        } else if (!SemApi.isBleEnabled(bluetoothManager.getAdapter())) {
            logOpenFailure(retryCount, "BLE is not ready");
            return false;
        } else {
            mGattServer = bluetoothManager.openGattServer(mContext, mGattServerCallback);
            if (mGattServer == null) {
                logOpenFailure(retryCount, "GattServer is null");
                return false;
            }
            BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(CHARACTERISTIC_UUID, 26, 17));
            // On rejection the server is closed and cleared, so the next tick opens a fresh one
            // instead of reusing a half-set-up instance.
            if (!mGattServer.addService(service)) {
                logOpenFailure(retryCount, "Fail to add service");
                mGattServer.close();
                mGattServer = null;
                return false;
            }
            return true;
        }
    }

    public final void logOpenFailure(long retryCount, String message) {
        if (DexFeatures.debugEnabled) {
            DmsLog.warn(TAG, "openGattServer(), retryCount=" + retryCount + ", " + message);
        }
    }

    /**
     * Receives the successful tick index or -1. Opening is cleared either way, and only a
     * non-negative index marks the server opened; the failure warning is logged even without the
     * debug flag.
     */
    private void onOpenResult(Long retryCount) {
        mGattServerOpening = false;
        if (retryCount >= 0) {
            if (DexFeatures.debugEnabled) {
                DmsLog.info(TAG, "openGattServer(), retryCount=" + retryCount + ", OK");
            }
            mGattServerOpened = true;
            mGattServerOpenedTime = DexUtils.currentTimestamp();
            return;
        }
        DmsLog.warn(TAG, "openGattServer(), failed");
    }

    public void terminate() {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug(TAG, "terminate()");
        }
        closeGattServer();
    }

    /**
     * Stops the current session, cancels the retry timer and pending connect timeouts, and resets
     * both flags so openGattServer can run again before the server itself is closed and cleared.
     */
    public final void closeGattServer() {
        if (DexFeatures.debugEnabled) {
            DmsLog.info(TAG, "closeGattServer()");
        }
        if (mDexConnection != null) {
            mDexConnection.stop();
            mDexConnection = null;
        }
        mDisposables.clear();
        mGattServerOpening = false;
        mGattServerOpened = false;
        if (mGattServer != null) {
            mGattServer.close();
            mGattServer = null;
        }
    }

    /**
     * Service lines appear only once the server is marked opened. The write time and result lines
     * repeat under each non-null service, and the service UUID and last command are printed only
     * with the debug flag.
     */
    public void dump(final PrintWriter writer) {
        writer.println("Current GattServer state:");
        writer.println("  mGattServerOpening=" + mGattServerOpening);
        writer.println("  mGattServerOpened=" + mGattServerOpened);
        writer.println("  mGattServerOpenedTime=" + mGattServerOpenedTime);
        if (mGattServerOpened) {
            writer.println("  DesktopMode gatt server services : ");
            if (mGattServer != null && mGattServer.getServices() != null) {
                for (BluetoothGattService service : mGattServer.getServices()) {
                    if (service != null) {
                        if (DexFeatures.debugEnabled) {
                            writer.println("    service Uuid=" + service.getUuid());
                        }
                        if (DexFeatures.debugEnabled) {
                            writer.println("    mLastGattCommand=" + mLastGattCommand);
                        }
                        writer.println("    mLastGattWriteRequestTime=" + mLastGattWriteTime);
                        writer.println("    mLastGattResult=" + mLastGattResult);
                    }
                }
            }
        }
    }

    /**
     * Maps BluetoothProfile connection states to names for logging; any other value gives
     * STATE_UNKNOWN.
     */
    public final String stateToString(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "STATE_DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "STATE_CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "STATE_CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "STATE_DISCONNECTING";
        }
        return "STATE_UNKNOWN";
    }

    /**
     * Outcome passed to handleGattCommandResult, either from connectDex or from the timeout
     * fallback; connection may be null and is checked there.
     */
    public static class ConnectResult {
        public boolean success;
        public ScanSession connection;

        public ConnectResult(boolean success, ScanSession connection) {
            this.success = success;
            this.connection = connection;
        }
    }
}
