/*
 * Starts and stops BLE advertising of one service UUID together with the GATT server. start
 * records the time and looks up the LE advertiser through BluetoothManager and its adapter. It
 * then starts connectable low-latency advertising and opens the GATT server, whether or not
 * advertising could start; stop undoes both. mRunning lets each call act only on a real
 * transition. The callback and start fill mAdvertiseResult and mStartedTime, which dumpState
 * prints along with the GATT server's own dump.
 */
package ble.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;

import java.io.PrintWriter;

import desktop.DexUtils;
import desktop.DmsLog;

/**
 * Advertises the wireless desktop mode UUID over BLE and owns the GATT server that centrals write
 * their commands to: start advertises and opens the server, stop stops both, once.
 */
public class BleAdvertiser {
    private static final String TAG = "[DMS_UI]BleAdvertiser";
    public final Context mContext;
    public final GattServerManager mGattServerManager;
    public final String mUuid;
    public BluetoothLeAdvertiser mLeAdvertiser;
    public boolean mRunning;
    public String mStartedTime;
    public String mAdvertiseResult;

    /**
     * The same instance goes to startAdvertising and stopAdvertising, because the platform
     * identifies the advertisement by its callback. Results arrive asynchronously, so until one
     * does, mAdvertiseResult keeps its earlier value or null.
     */
    public final AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            mAdvertiseResult = "started";
            DmsLog.info(TAG, "onStartSuccess()");
        }

        @Override
        public void onStartFailure(int errorCode) {
            mAdvertiseResult = "failed, errorCode=" + errorCode;
            DmsLog.warn(TAG, "onStartFailure(), errorCode=" + errorCode);
        }
    };

    public BleAdvertiser(Context context, GattServerManager gattServerManager, String uuid) {
        mContext = context;
        mGattServerManager = gattServerManager;
        mUuid = uuid;
    }

    public void start() {
        if (mRunning) {
            return;
        }
        // Set before any lookup, so a start without an advertiser still counts as running and a
        // later stop still terminates the GATT server.
        mRunning = true;
        mStartedTime = DexUtils.currentTimestamp();
        final BluetoothManager manager = mContext.getSystemService(BluetoothManager.class);
        final BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // A missing manager, a missing adapter or an adapter without LE advertising all leave
        // mLeAdvertiser null.
        mLeAdvertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
        if (mLeAdvertiser == null) {
            mAdvertiseResult = "no BLE advertiser";
            DmsLog.warn(TAG, "start(), no BLE advertiser");
        } else {
            // ParcelUuid.fromString needs the standard hyphenated hex form of a UUID and throws
            // IllegalArgumentException for other text.
            mLeAdvertiser.startAdvertising(
                    new AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setConnectable(true).build(),
                    new AdvertiseData.Builder().addServiceUuid(ParcelUuid.fromString(mUuid)).build(),
                    mAdvertiseCallback);
        }
        // Opened even when advertising was unavailable, so centrals already connected can still
        // write commands.
        mGattServerManager.openGattServer();
    }

    public void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        if (mLeAdvertiser != null) {
            mLeAdvertiser.stopAdvertising(mAdvertiseCallback);
            // Cleared so the next start looks up a fresh advertiser.
            mLeAdvertiser = null;
        }
        mGattServerManager.terminate();
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void dumpState(PrintWriter pw) {
        pw.println("BleAdvertiser state:");
        pw.println("  mUuid=" + mUuid);
        pw.println("  mRunning=" + mRunning);
        pw.println("  mStartedTime=" + mStartedTime);
        pw.println("  mAdvertiseResult=" + mAdvertiseResult);
        mGattServerManager.dump(pw);
    }
}
