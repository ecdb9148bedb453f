/*
 * Checks DeviceState's queries about hotspot, desktop mode, casting, wireless displays, Wi-Fi
 * Direct, content providers and settings against test doubles. Before each test two nearby
 * wireless displays are registered. The helpers set the desktop mode state on the manager and open
 * connections through DisplayManagerWrapper, then idle the main looper. Most tests change one
 * input at a time and assert how each query answers. The static DLNA fields are reset after each
 * test.
 */
package desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemDlnaDevice;
import android.hardware.display.SemWifiDisplay;
import android.hardware.display.SemWifiDisplayConfig;
import android.hardware.display.SemWifiDisplayParameter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.samsung.android.desktopmode.SemDesktopModeState;
import com.samsung.android.wifi.SemWifiManager;
import com.sec.android.desktopmode.uiservice.TestUiServiceApplication;
import com.sec.android.desktopmode.uiservice.util.DisplayManagerWrapper;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {
    private final TestUiServiceApplication app = TestUiServiceApplication.get();
    /**
     * Kept so a test can disconnect the current wireless display directly.
     */
    private final DisplayManager displays = app.getSystemService(DisplayManager.class);

    /** The providers of the enterprise licence and of the PC link, as the device has them. */
    public static class PlatformProvider extends ContentProvider {
        /**
         * Returned as the single cell of every query, and static so a test can change the answer
         * after the provider is installed.
         */
        static String available = "true";

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String selection, String[] args, String order) {
            // The one column is named after the selection string, so whatever column the caller
            // asks for exists in the result.
            MatrixCursor cursor = new MatrixCursor(new String[] {selection});
            cursor.addRow(new Object[] {available});
            return cursor;
        }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            // The result is true only when the method name is exactly isYourPhoneConnected, and
            // false for any other method.
            result.putBoolean("keyYourPhoneConnectedState", "isYourPhoneConnected".equals(method));
            return result;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Registers the two nearby displays that connect() can reach by address, before each test.
     */
    @Before
    public void nearby() {
        DisplayManager.semSetNearbyWifiDisplays(Arrays.asList(new SemWifiDisplay("02:00:00:00:00:01", "TV", 1, 2),
                new SemWifiDisplay("02:00:00:00:00:02", "DeX Live", 1, 2)));
    }

    @After
    public void noDlna() {
        DisplayManager.semActiveDlnaState = 0;
        DisplayManager.semActiveDlnaDevice = null;
    }

    private void desktopMode(int enabled, int displayType) {
        app.desktopModeManager().setDesktopModeState(new SemDesktopModeState(enabled, displayType));
    }

    /**
     * Opens a connection with the given connection type through the wrapper, using a callback that
     * ignores the result.
     */
    private void connect(String address, int connectionType) {
        new DisplayManagerWrapper(app).semConnectWifiDisplay(new SemWifiDisplayConfig(address, connectionType), new DisplayManagerWrapper.ConnectionCallback() {
            @Override public void onFailure(int error) { }
            @Override public void onSuccess(List<SemWifiDisplayParameter> parameters) { }
        }, null);
        // Idles the main looper so anything the connection posted there has run before the
        // caller's assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hotspotIsReportedAndTurnedOff() {
        app.getSystemService(SemWifiManager.class).setWifiApEnabled(null, true);
        // The hotspot state is read from the Wi-Fi manager double, so switching it on there is
        // enough for the query to see it.
        assertTrue(DeviceState.isHotspotEnabled(app));
        DeviceState.disableHotspot(app);
        assertFalse(DeviceState.isHotspotEnabled(app));
    }

    @Test
    public void desktopModeIsActiveOnlyOnItsDisplayTypeInStateThreeOrFour() {
        // The pairs the test expects are: 4 with 102 active, 3 with 101 inactive, and 2 with 102
        // inactive.
        desktopMode(4, 102);
        assertTrue(DeviceState.isDexStateActive(app));
        desktopMode(3, 101);
        assertFalse(DeviceState.isDexStateActive(app));
        desktopMode(2, 102);
        assertFalse(DeviceState.isDexStateActive(app));
    }

    @Test
    public void castingIsMirroringOutsideDesktopModeOrDlnaOrTheGlobalSetting() {
        assertFalse(DeviceState.isCastingActive(app));
        // Connection type 1 to the first display counts as casting until desktop mode is switched
        // on.
        connect("02:00:00:00:00:01", 1);
        assertTrue(DeviceState.isCastingActive(app));
        desktopMode(4, 102);
        assertFalse(DeviceState.isCastingActive(app));
        displays.semDisconnectDevice();
        DisplayManager.semActiveDlnaState = 1;
        // An active DLNA state with a device built with true does not count as casting; the same
        // state with a device built with false does.
        DisplayManager.semActiveDlnaDevice = new SemDlnaDevice(true);
        assertFalse(DeviceState.isCastingActive(app));
        DisplayManager.semActiveDlnaDevice = new SemDlnaDevice(false);
        assertTrue(DeviceState.isCastingActive(app));
        DisplayManager.semActiveDlnaState = 0;
        // With the DLNA state back at 0, the global setting at 1 is enough on its own.
        Settings.Global.putInt(app.getContentResolver(), "lelink_cast_on", 1);
        assertTrue(DeviceState.isCastingActive(app));
    }

    @Test
    public void wirelessDisplaysAreToldApartFromDexLive() {
        desktopMode(4, 102);
        // In desktop mode, connection type 2 to the first display counts as wireless desktop and
        // as a wireless display, but not as some other display.
        connect("02:00:00:00:00:01", 2);
        assertTrue(DeviceState.isWirelessDexConnected(app));
        assertTrue(DeviceState.isWirelessDisplayConnected(app));
        assertFalse(DeviceState.isConnectedToOtherDisplay(app));
        // Connection type 3 to the second nearby display is expected to count as none of the
        // three.
        connect("02:00:00:00:00:02", 3);
        assertFalse(DeviceState.isWirelessDexConnected(app));
        assertFalse(DeviceState.isWirelessDisplayConnected(app));
        assertFalse(DeviceState.isConnectedToOtherDisplay(app));
        // Connection type 3 to the first display counts as a wireless display and as another
        // display.
        connect("02:00:00:00:00:01", 3);
        assertTrue(DeviceState.isWirelessDisplayConnected(app));
        assertTrue(DeviceState.isConnectedToOtherDisplay(app));
        // Setting the enabled value to 1 turns off the wireless display answer but leaves the
        // other-display answer true.
        desktopMode(1, 102);
        assertFalse(DeviceState.isWirelessDisplayConnected(app));
        assertTrue(DeviceState.isConnectedToOtherDisplay(app));
    }

    @Test
    public void dexOnPcCountsOnlyInDesktopModeAndWithoutAnotherDisplay() {
        // The connection setting at 3 is not enough by itself; the test expects it to count only
        // once desktop mode is active.
        Settings.System.putInt(app.getContentResolver(), "dexonpc_connection_state", 3);
        assertFalse(DeviceState.isDexOnPcConnected(app));
        desktopMode(4, 102);
        assertTrue(DeviceState.isDexOnPcOnly(app));
        // A wireless display connected with type 3 stops it from being the only connection.
        connect("02:00:00:00:00:01", 3);
        assertFalse(DeviceState.isDexOnPcOnly(app));
    }

    @Test
    public void wifiP2pThatCannotAnswerCountsAsNotConnected() {
        // Robolectric's P2P channel cannot answer requestNetworkInfo: the failure path is taken.
        assertFalse(DeviceState.isWifiDirectOnly(app));
        ShadowContextImpl services = Shadow.extract(app.getBaseContext());
        // With the P2P service removed, the async check is expected to give false rather than
        // fail, and removing the group must not throw.
        services.removeSystemService(Context.WIFI_P2P_SERVICE);
        assertFalse(DeviceState.checkWifiP2pConnectedAsync(app).blockingGet());
        DeviceState.removeWifiDirectGroup(app);
    }

    @Test
    public void platformProvidersAnswerTheLicenceAndPcLinkQueries() {
        // Before the providers are installed, both queries answer false instead of throwing.
        assertFalse(DeviceState.isYourPhoneConnected(app));
        assertFalse(DeviceState.isKnoxDexAvailable(app));
        // The same provider class answers under both authorities, so query and call both get an
        // answer.
        Robolectric.setupContentProvider(PlatformProvider.class, "com.sec.knox.provider2");
        Robolectric.setupContentProvider(PlatformProvider.class, "com.samsung.android.mdx.windowslink.ExportedInteractor.Provider");
        assertTrue(DeviceState.isYourPhoneConnected(app));
        assertTrue(DeviceState.isKnoxDexAvailable(app));
        // Any value other than "true" in the cell makes the licence check answer false.
        PlatformProvider.available = "no";
        assertFalse(DeviceState.isKnoxDexAvailable(app));
    }

    @Test
    public void settingsAndConfigurationFlags() {
        assertFalse(DeviceState.isAutoRotationOn(app));
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertTrue(DeviceState.isAutoRotationOn(app));
        // A display device type of 5 in the configuration is expected to count as an external
        // display.
        app.getResources().getConfiguration().semDisplayDeviceType = 5;
        assertTrue(DeviceState.isExternalDisplayDevice(app));
        assertEquals(DexFeatures.isFoldable, DeviceState.isFoldedDisplayDevice(app));
        app.getResources().getConfiguration().semDesktopModeEnabled = 1;
        // This check reads the configuration, where a value of 1 counts as active, while
        // isDexStateActive above reads the manager's state.
        assertTrue(DeviceState.isDexStateActiveCheck(app));
        assertFalse(DeviceState.hasWifiDisplay(app));
        assertFalse(DeviceState.isWifiConnected(app));
    }
}
