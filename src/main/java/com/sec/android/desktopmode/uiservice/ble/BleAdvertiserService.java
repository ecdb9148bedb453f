/*
 * Advertises over BLE for as long as the service lives, but only when mWirelessDexUuid is
 * non-empty and the Bluetooth advertise, connect and scan permissions are all granted. onCreate
 * takes a fresh BleAdvertiser from the injected provider and starts it. onUnbind and onDestroy
 * both stop it through terminateService, which clears the field so that the second call does
 * nothing. The binder reaches the service through a back-reference that onBind sets and onUnbind
 * clears, and isEnabled uses it to report whether advertising runs. dump prints a header, a
 * timestamp and the advertiser's own state.
 */
package com.sec.android.desktopmode.uiservice.ble;

import android.Manifest;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import aidl.BleAdvertiserInterface;

import ble.gatt.BleAdvertiser;
import ble.gatt.HiltServiceBase;

import desktop.DexFeatures;
import desktop.DexUtils;
import desktop.DmsLog;

import javax.inject.Provider;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class BleAdvertiserService extends HiltServiceBase {

    /**
     * Null until onCreate starts advertising, and null again after terminateService; every reader
     * checks for null first.
     */
    public BleAdvertiser mAdvertiser;

    /**
     * A single instance per service, so onBind hands every client the same binder.
     */
    public final ServiceBinder mBinder = new ServiceBinder();

    public Provider<BleAdvertiser> mAdvertiserProvider;

    public String mWirelessDexUuid;

    public static class ServiceBinder extends BleAdvertiserInterface.Stub {
        /**
         * Set by onBind and cleared by onUnbind; isEnabled copies it to a local so that one read
         * serves all its checks.
         */
        public BleAdvertiserService mService;

        public void setService(BleAdvertiserService service) {
            mService = service;
        }

        @Override
        public boolean isEnabled() {
            // Whether the bound service's advertiser is running; false once unbound.
            final BleAdvertiserService service = mService;
            return service != null && service.mAdvertiser != null && service.mAdvertiser.isRunning();
        }
    }

    /**
     * Stopping and then nulling the field makes repeated calls harmless: onUnbind and onDestroy
     * may both run, and the second finds null and skips stop().
     */
    public final void terminateService() {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]BleAdvertiserService", "terminateService()");
        }
        if (mAdvertiser != null) {
            mAdvertiser.stop();
            mAdvertiser = null;
        }
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        pw.println("BleAdvertiserService (dumpsys activity service BleAdvertiserService):");
        pw.println("CurrentTime = " + DexUtils.currentTimestamp());
        pw.println();
        if (mAdvertiser != null) {
            mAdvertiser.dumpState(pw);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]BleAdvertiserService", "onBind()");
        }
        // Re-attached on every bind because onUnbind detaches it; a rebind does not restart
        // advertising, since only onCreate starts it.
        mBinder.setService(this);
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DexFeatures.debugEnabled) {
            DmsLog.info("[DMS_UI]BleAdvertiserService", "onCreate(), mWirelessDexUuid=" + mWirelessDexUuid);
        }
        // mWirelessDexUuid is read only after super.onCreate(); a null or empty value leaves
        // advertising off and mAdvertiser null.
        if (!TextUtils.isEmpty(mWirelessDexUuid)) {
            final String[] missing = DexUtils.filterUngrantedPermissions(this,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN);
            // Any single missing permission blocks the start and is logged by name, e.g.
            // "android.permission.BLUETOOTH_SCAN not granted".
            if (missing.length > 0) {
                DmsLog.warn("[DMS_UI]BleAdvertiserService", "onCreate(), " + TextUtils.join(", ", missing) + " not granted");
            } else {
                // Each start takes a new instance from the provider instead of reusing an earlier
                // one.
                mAdvertiser = mAdvertiserProvider.get();
                mAdvertiser.start();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (DexFeatures.debugEnabled) {
            DmsLog.info("[DMS_UI]BleAdvertiserService", "onDestroy()");
        }
        terminateService();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]BleAdvertiserService", "onUnbind()");
        }
        terminateService();
        // Detaching after stopping means a client still holding the binder sees isEnabled() return
        // false.
        mBinder.setService(null);
        return super.onUnbind(intent);
    }
}
