/*
 * Drives ConnectivityManager's scan sessions against the DisplayManager stub. @Before puts two
 * Wi-Fi displays near the device, a session's scan makes them visible, and a connect shows a
 * dialog whose buttons the tests press. The main looper is idled after each step, because the stub
 * reports status changes as broadcasts and posts connect results to a Handler; without idling, the
 * assertions would see the earlier state.
 */
package valnonix.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemWifiDisplay;

import androidx.appcompat.app.AlertDialog;

import com.sec.android.desktopmode.uiservice.TestUiServiceApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import valnonix.connectivity.ConnectivityState.ConnectionState;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityManagerTest {
    /**
     * Both addresses match displays set in nearbyDisplays; any other address, such as the one
     * ending in 99, is not near the device.
     */
    static final String LIVING_ROOM = "02:00:00:00:00:01";
    static final String OFFICE = "02:00:00:00:00:02";
    private final TestUiServiceApplication app = TestUiServiceApplication.get();
    private ConnectivityManager manager;
    /**
     * Filled by the session callback in startSession; JUnit makes a new test instance for each
     * test, so the list starts empty every time.
     */
    private final List<Object> ended = new ArrayList<>();

    /** Records what a request's listener hears. */
    static class Recorder extends ConnectionDialogListener {
        final List<String> events = new ArrayList<>();

        /**
         * Only onConnected and onCancelled keep the base class's handling before recording; the
         * other callbacks replace it.
         */
        @Override public void onConnected() { super.onConnected(); events.add("connected"); }
        @Override public void onCancelled() { super.onCancelled(); events.add("cancelled"); }
        @Override public void onDismissed() { events.add("dismissed"); }
        @Override public void onDeviceMissing() { events.add("missing"); }
        @Override public void onFailed() { events.add("failed"); }
        @Override public void onDisconnected() { events.add("disconnected"); }
    }

    @Before
    public void nearbyDisplays() {
        // The stub's nearby list is static and shared by every DisplayManager, so it is set again
        // before each test; setting it also resets the stub's status to idle.
        DisplayManager.semSetNearbyWifiDisplays(Arrays.asList(
                new SemWifiDisplay(LIVING_ROOM, "Living room", 1, 2), new SemWifiDisplay(OFFICE, "Office", 1, 3)));
        manager = app.component.getConnectivityManager();
    }

    private ScanSession startSession() {
        ScanSession session = manager.createDefaultSession(new SessionCallback() {
            @Override public void onStateChanged(ConnectivityState state) { }
            @Override public void onSessionEnded(ScanSession s) { ended.add(s); }
        });
        // Idling lets the scan's status broadcast reach the manager, so the found displays are in
        // its state before a test reads them.
        session.start();
        ShadowLooper.idleMainLooper();
        return session;
    }

    private AlertDialog request(ScanSession session, String id, Recorder recorder) {
        session.connect(app, id, recorder);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aFoundDisplayIsConnectedFromTheDialog() {
        ScanSession session = startSession();
        assertTrue(manager.getState().getDevices().values().contains(new DeviceInfo(LIVING_ROOM, "Living room", ConnectionType.WIFI)));
        Recorder recorder = new Recorder();
        AlertDialog dialog = request(session, LIVING_ROOM, recorder);
        assertTrue(dialog.isShowing());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConnectionState.CONNECTED, manager.getState().getState());
        assertEquals(LIVING_ROOM, manager.getState().getActiveDevice().get().getId());
        assertEquals(Arrays.asList("connected"), recorder.events);
    }

    @Test
    public void cancelDismissAndMissingDevicesAreReported() {
        ScanSession session = startSession();
        Recorder cancelled = new Recorder();
        press(request(session, LIVING_ROOM, cancelled), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("cancelled"), cancelled.events);
        Recorder dismissed = new Recorder();
        request(session, LIVING_ROOM, dismissed).dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("dismissed"), dismissed.events);
        Recorder missing = new Recorder();
        // There is no idle here, because the unknown address is reported as missing during connect
        // itself.
        session.connect(app, "02:00:00:00:00:99", missing);
        assertEquals(Arrays.asList("missing"), missing.events);
        assertEquals(ConnectionState.DISCONNECTED, manager.getState().getState());
    }

    @Test
    public void aDisplayThatIsGoneFailsToConnect() {
        ScanSession session = startSession();
        // Office drops out after the scan has listed it. The manager still offers it, but the
        // stub's connect finds no such nearby display and posts onFailure.
        DisplayManager.semSetNearbyWifiDisplays(Arrays.asList(new SemWifiDisplay(LIVING_ROOM, "Living room", 1, 2)));
        Recorder recorder = new Recorder();
        press(request(session, OFFICE, recorder), DialogInterface.BUTTON_POSITIVE);
        // The order matters: connected comes first, then failed once the posted failure runs.
        assertEquals(Arrays.asList("connected", "failed"), recorder.events);
        assertNull(manager.getState().activeDevice);
    }

    @Test
    public void aRequestWhileConnectedIsParkedUntilTheFirstDisconnects() {
        ScanSession session = startSession();
        Recorder first = new Recorder();
        press(request(session, LIVING_ROOM, first), DialogInterface.BUTTON_POSITIVE);
        assertFalse(manager.isIdle());
        Recorder second = new Recorder();
        press(request(session, OFFICE, second), DialogInterface.BUTTON_POSITIVE);
        // The first listener hears disconnected before Office becomes active, so the second
        // request waited for the first connection to end.
        assertEquals(Arrays.asList("connected", "disconnected"), first.events);
        assertEquals(OFFICE, manager.getState().getActiveDevice().get().getId());
        assertEquals(ConnectionState.CONNECTED, manager.getState().getState());
    }

    @Test
    public void aNewSessionReplacesTheOldOneAndDisconnectLeavesItIdle() {
        ScanSession first = startSession();
        ScanSession second = startSession();
        // Starting the second session ends the first, and only the first is reported.
        assertEquals(Arrays.asList(first), ended);
        press(request(second, LIVING_ROOM, new Recorder()), DialogInterface.BUTTON_POSITIVE);
        // The disconnect's status broadcast reaches the manager only once the looper is idled.
        second.disconnect();
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isIdle());
        assertEquals(ConnectionState.DISCONNECTED, manager.getState().getState());
    }

    @Test
    public void aScanThePlatformEndsEndsTheSession() {
        ScanSession session = startSession();
        // Stopping the scan on the platform side, not through the session, must still end the
        // session and clear the manager's current one.
        app.getSystemService(DisplayManager.class).semStopScanWifiDisplays();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(session), ended);
        assertNull(manager.mCurrentSession);
    }
}
