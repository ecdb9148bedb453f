/*
 * Drives BleAdvertiserService through Robolectric with the Bluetooth permissions granted, the
 * adapter on, the UUID setting stored and one nearby Wi-Fi display registered, then checks
 * advertising, GATT server opening and retrying, teardown on unbind, and the result strings for
 * writes to the command characteristic. RxJava's computation scheduler is replaced with a
 * TestScheduler, so timed work runs only when a test advances it, and the hook is reset after
 * every test. bind() is the common entry: create, bind, drain the main looper, then run whatever
 * is due.
 */
package com.sec.android.desktopmode.uiservice.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemWifiDisplay;

import com.sec.android.desktopmode.uiservice.TestUiServiceApplication;
import com.sec.android.desktopmode.uiservice.settings.SettingRegistry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import aidl.BleAdvertiserInterface;
import ble.gatt.GattServerManager;
import desktop.DmsLog;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class BleAdvertiserServiceTest {
    private final TestUiServiceApplication app = TestUiServiceApplication.get();
    /**
     * Virtual clock: work scheduled on the computation scheduler does nothing until advanceTimeBy
     * moves it.
     */
    private final TestScheduler ticks = new TestScheduler();
    private final BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();

    @Before
    public void setUp() {
        // Must be installed before bind() so the service picks up the test scheduler; every
        // request for a computation scheduler gets the same instance.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> ticks);
        app.component.create().set(SettingRegistry.WIRELESS_DEX_UUID, "0000fd6f-0000-1000-8000-00805f9b34fb");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        // This display's address and name are the ones the dex command uses in
        // aDexCommandForANearbyDisplayStartsTheConnection, while otherCommandsGetTheirErrors uses
        // an address not in this list.
        DisplayManager.semSetNearbyWifiDisplays(Collections.singletonList(new SemWifiDisplay("02:00:00:00:00:01", "Living room", 1, 2)));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private ServiceController<BleAdvertiserService> bind() {
        ServiceController<BleAdvertiserService> controller = Robolectric.buildService(BleAdvertiserService.class).create().bind();
        // Runs main-thread work posted during create and bind.
        ShadowLooper.idleMainLooper();
        // Advancing by zero runs tasks already due on the test scheduler without moving its time.
        ticks.advanceTimeBy(0, TimeUnit.MILLISECONDS);
        return controller;
    }

    private static String dump(BleAdvertiserService service) {
        StringWriter out = new StringWriter();
        // The file descriptor argument is null here; the PrintWriter auto-flushes so the
        // StringWriter holds the whole dump.
        service.dump(null, new PrintWriter(out, true), new String[0]);
        return out.toString();
    }

    @Test
    public void boundServiceAdvertisesAndOpensTheGattServer() throws Exception {
        ServiceController<BleAdvertiserService> controller = bind();
        BleAdvertiserService service = controller.get();
        // A second onBind on the same service gives a binder that reports enabled while an
        // advertiser exists.
        assertTrue(BleAdvertiserInterface.Stub.asInterface(service.onBind(new Intent())).isEnabled());
        assertEquals(1, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        GattServerManager gatt = service.mAdvertiser.mGattServerManager;
        assertTrue(gatt.mGattServerOpened);
        assertTrue(dump(service).contains("mGattServerOpened=true"));
        // Keeps the server object, because unbinding clears mGattServer and the close check needs
        // the old instance.
        BluetoothGattServer server = gatt.mGattServer;
        // Unbinding tears everything down: the advertiser is dropped, the binder reports disabled,
        // and the server is closed and its field cleared.
        controller.unbind();
        assertNull(service.mAdvertiser);
        assertFalse(service.mBinder.isEnabled());
        assertTrue(shadowOf(server).isClosed());
        assertNull(gatt.mGattServer);
        controller.destroy();
    }

    @Test
    public void aMissingPermissionStartsNothing() {
        // Denying just one of the three permissions is enough; onCreate logs which one is missing
        // through DmsLog.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        BleAdvertiserService service = bind().get();
        assertNull(service.mAdvertiser);
        StringWriter log = new StringWriter();
        DmsLog.dumpLogs(new PrintWriter(log, true));
        assertTrue(log.toString().contains("onCreate(), android.permission.BLUETOOTH_SCAN not granted"));
    }

    @Test
    public void theGattServerOpensOnceAndReportsFailureAfterTenTries() {
        GattServerManager gatt = bind().get().mAdvertiser.mGattServerManager;
        BluetoothGattServer opened = gatt.mGattServer;
        // Twenty virtual seconds while the server is open must not reopen it, so the same object
        // is still there.
        ticks.advanceTimeBy(20, TimeUnit.SECONDS);
        assertSame(opened, gatt.mGattServer);

        gatt.closeGattServer();
        // Adapter off and BLE scanning not always available make the reopen fail, so the retries
        // started by openGattServer run out within the next twenty virtual seconds, leaving it
        // neither opening nor opened.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        gatt.openGattServer();
        ShadowLooper.idleMainLooper();
        ticks.advanceTimeBy(20, TimeUnit.SECONDS);
        assertFalse(gatt.mGattServerOpening);
        assertFalse(gatt.mGattServerOpened);
        assertNotSame(opened, gatt.mGattServer);
    }

    private String write(GattServerManager gatt, BluetoothGattCharacteristic characteristic, String data) {
        // Any remote address works; the write is request id 1, not a prepared write, response
        // needed, offset 0.
        BluetoothDevice central = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(gatt.mGattServer).notifyOnCharacteristicWriteRequest(central, 1, characteristic, false, true, 0,
                data.getBytes(StandardCharsets.UTF_8));
        ShadowLooper.idleMainLooper();
        // Read after the looper drains, because the result is recorded by work posted to the main
        // thread.
        return gatt.mLastGattResult;
    }

    private static BluetoothGattCharacteristic commandCharacteristic(GattServerManager gatt) {
        // Commands are only accepted on this characteristic of the server's own service; writes to
        // any other characteristic give UnknownErr.
        return gatt.mGattServer.getService(GattServerManager.SERVICE_UUID).getCharacteristic(GattServerManager.CHARACTERISTIC_UUID);
    }

    @Test
    public void aDexCommandForANearbyDisplayStartsTheConnection() {
        BleAdvertiserService service = bind().get();
        GattServerManager gatt = service.mAdvertiser.mGattServerManager;
        // The address and name match the display set in setUp, so the command succeeds and a
        // dialog is shown.
        assertEquals("Success", write(gatt, commandCharacteristic(gatt), "dex,02:00:00:00:00:01,6,Living room"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dump(service).contains("mLastGattResult=Success"));
    }

    @Test
    public void otherCommandsGetTheirErrors() {
        GattServerManager gatt = bind().get().mAdvertiser.mGattServerManager;
        BluetoothGattCharacteristic command = commandCharacteristic(gatt);
        // A string without the comma fields gives CommandErr, as does a non-numeric third field;
        // an unrecognised first word gives NotSupported; a characteristic not belonging to the
        // server gives UnknownErr, and the same write a second time gives the same.
        assertEquals("CommandErr", write(gatt, command, "hello"));
        assertEquals("CommandErr", write(gatt, command, "dex,02:00:00:00:00:01,six,Living room"));
        assertEquals("NotSupported", write(gatt, command, "mirror,02:00:00:00:00:01,6,Living room"));
        assertEquals("UnknownErr", write(gatt, new BluetoothGattCharacteristic(UUID.randomUUID(), 26, 17), "dex,02:00:00:00:00:01,6,Living room"));
        assertEquals("UnknownErr", write(gatt, new BluetoothGattCharacteristic(UUID.randomUUID(), 26, 17), "dex,02:00:00:00:00:01,6,Living room"));
        // An address that is not among the nearby displays first leaves UnknownErr; after five
        // seconds of main-looper time the result becomes NotStartedDex and no connection session
        // remains.
        write(gatt, command, "dex,02:00:00:00:00:99,6,Nowhere");
        assertEquals("UnknownErr", gatt.mLastGattResult);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("NotStartedDex", gatt.mLastGattResult);
        assertNull(app.component.getConnectivityManager().mCurrentSession);
    }
}
