/*
 * One Robolectric test touches three entry points of the app in turn (the mode toggle activity,
 * the settings provider through the content resolver, and the BLE advertiser service) and prints
 * what each produced, so running main gives a readable report instead of bare assertions. The
 * application object comes from TestUiServiceApplication, which has registered its system services
 * before any of these components look them up. The steps share that one application, so
 * broadcasts, stored settings and granted permissions from earlier steps are still in place for
 * later ones.
 */
package com.sec.android.desktopmode.uiservice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.desktopmode.SemDesktopModeState;
import com.sec.android.desktopmode.uiservice.activity.ModeToggleActivity;
import com.sec.android.desktopmode.uiservice.ble.BleAdvertiserService;
import com.sec.android.desktopmode.uiservice.settings.SettingsProvider;
import com.sec.android.desktopmode.uiservice.util.RefDesktopModeUiConstants;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import aidl.BleAdvertiserInterface;

/**
 * The app's start in its host (README): Robolectric creates the application from the manifest,
 * with the vendor stand-in services registered (TestUiServiceApplication); then the activity is
 * launched, the service bound and the provider called, and each result printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // JUnitCore honours the RunWith annotation, so main still gets Robolectric's sandbox; the
        // exit code is 0 only when the single test passed and 1 on any failure.
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TestUiServiceApplication app = TestUiServiceApplication.get();
        // The superclass name shows which app class the test subclass extends, and a non-null
        // managedConfigReceiver shows the application built it during startup.
        System.out.println("application: " + app.getClass().getSuperclass().getName() + ", enterprise receiver made: " + (app.managedConfigReceiver != null));

        // The state has to be in the manager before the activity is created, because the activity
        // acts on it in create(); state 4 counts as on, so the activity asks for desktop mode to
        // be switched off.
        app.desktopModeManager().setDesktopModeState(new SemDesktopModeState(4, 102));
        ModeToggleActivity activity = Robolectric.buildActivity(ModeToggleActivity.class).create().get();
        // Takes the first broadcast the application has recorded in this run, which is expected to
        // be the toggle request sent by the activity above.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        System.out.println("ModeToggleActivity: desktop mode on, sent " + sent.getAction() + " to " + sent.getPackage()
                + " with state " + sent.getIntExtra(RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE, -1)
                + " (disabled is " + RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE_DISABLED + "), finishing: " + activity.isFinishing());

        Bundle extras = new Bundle();
        extras.putString("key", "wireless_dex_uuid");
        extras.putString("val", "0000fd6f-0000-1000-8000-00805f9b34fb");
        // The same extras serve both calls; getSettings answers with a bundle keyed by the
        // setting's name.
        app.getContentResolver().call(SettingsProvider.CONTENT_URI, "setSettings", null, extras);
        Bundle read = app.getContentResolver().call(SettingsProvider.CONTENT_URI, "getSettings", null, extras);
        System.out.println("SettingsProvider: setSettings then getSettings gives wireless_dex_uuid=" + read.getString("wireless_dex_uuid"));

        // Permissions and the enabled adapter must be in place before the service is created;
        // BleAdvertiserServiceTest shows that a missing Bluetooth permission makes the service
        // start nothing.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        BleAdvertiserService service = Robolectric.buildService(BleAdvertiserService.class).create().get();
        BleAdvertiserInterface binder = BleAdvertiserInterface.Stub.asInterface(service.onBind(new Intent()));
        // The GATT server opens asynchronously and no test scheduler is installed here, so this
        // polls up to 50 times, 20 ms apart (about one second at most), draining the main looper
        // each round and stopping early once mGattServerOpened is true.
        for (int i = 0; i < 50 && !service.mAdvertiser.mGattServerManager.mGattServerOpened; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // isEnabled goes through the AIDL proxy from Stub.asInterface, the same path a bound
        // client would use.
        System.out.println("BleAdvertiserService: bound, isEnabled=" + binder.isEnabled()
                + ", GATT server opened=" + service.mAdvertiser.mGattServerManager.mGattServerOpened);
    }
}
