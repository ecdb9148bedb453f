/*
 * Checks how ConnectivityBlocker picks a reason that blocks desktop mode and whether it shows a
 * toast. A hotspot is switched on through the Wi-Fi manager double and a casting flag is written
 * as a global setting. getFirstBlocked returns the first reason that applies and shows nothing.
 * isAnyBlocked with true also shows that reason's message as a toast, but only when the reason has
 * one.
 */
package desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.samsung.android.wifi.SemWifiManager;
import com.sec.android.desktopmode.uiservice.TestUiServiceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityBlockerTest {
    private final TestUiServiceApplication app = TestUiServiceApplication.get();

    @Test
    public void theFirstReasonInDeclarationOrderWinsWithItsToast() {
        app.getSystemService(SemWifiManager.class).setWifiApEnabled(null, true);
        Settings.Global.putInt(app.getContentResolver(), "lelink_cast_on", 1);
        // With the hotspot on and the casting setting at 1, SMART_VIEW is expected to win over
        // HOTSPOT, and asking which reason blocks shows no toast.
        assertEquals(ConnectivityBlocker.BlockType.SMART_VIEW, ConnectivityBlocker.getFirstBlocked(app));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Passing true makes the check show the winning reason's message, and exactly one toast is
        // expected.
        assertTrue(ConnectivityBlocker.isAnyBlocked(app, true));
        assertEquals("You can't use Desktop mode while screen mirroring is on.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aReasonWithoutMessageShowsNoToastAndNothingBlockingGivesNotBlocked() {
        app.getSystemService(SemWifiManager.class).setWifiApEnabled(null, true);
        assertTrue(ConnectivityBlocker.isAnyBlocked(app, true));
        assertEquals(ConnectivityBlocker.BlockType.HOTSPOT, ConnectivityBlocker.getFirstBlocked(app));
        // HOTSPOT blocks but has no message, so even with toasts asked for, none is shown.
        assertEquals(0, ShadowToast.shownToastCount());
        app.getSystemService(SemWifiManager.class).setWifiApEnabled(null, false);
        assertFalse(ConnectivityBlocker.isAnyBlocked(app, true));
        // When no reason applies, getFirstBlocked gives NOT_BLOCKED rather than null.
        assertEquals(ConnectivityBlocker.BlockType.NOT_BLOCKED, ConnectivityBlocker.getFirstBlocked(app));
        // A message can be read from a type directly, whether or not that type is blocking now.
        assertEquals("Turn off PC link to use Desktop mode.", ConnectivityBlocker.BlockType.LINK_TO_WINDOWS.getMessage(app));
    }
}
