/*
 * Covers DexUtils and StringJoinerKt: text and bundle formatting, permission checks, wireless
 * display codes, the broadcast that asks for a desktop mode change, the alert dialog builder, and
 * helpers for threads, Optional values and remote exceptions. Each test calls the helpers on the
 * test application and asserts on the results they return. It also checks what they leave on
 * Robolectric's shadows, such as broadcasts, started activities and toasts.
 */
package desktop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.SemWifiDisplay;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.DeadSystemException;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sec.android.desktopmode.uiservice.R;
import com.sec.android.desktopmode.uiservice.TestUiServiceApplication;
import com.sec.android.desktopmode.uiservice.util.RefDesktopModeUiConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DexUtilsTest {
    private final TestUiServiceApplication app = TestUiServiceApplication.get();

    @Test
    public void textHelpers() {
        // "é" takes two bytes in UTF-8, so a 2-byte limit keeps only "a" and does not split the
        // character; 3 bytes fit both.
        assertEquals("a", DexUtils.truncateUtf8("aé", 2));
        assertEquals("aé", DexUtils.truncateUtf8("aé", 3));
        // A null bundle is written as the text "null" instead of throwing.
        assertEquals("null", DexUtils.bundleToString(null));
        assertEquals("{}", DexUtils.bundleToString(new Bundle()));
        Bundle bundle = new Bundle();
        bundle.putInt("k", 1);
        assertEquals("{k=1}", DexUtils.bundleToString(bundle));
        assertEquals("DISPLAY_STATE_CONNECTED", DexUtils.describeDisplayState(2));
        // A state with no name falls back to "Unknown state=" and the number.
        assertEquals("Unknown state=7", DexUtils.describeDisplayState(7));
        assertEquals(23, DexUtils.currentTimestamp().length());
        assertEquals("You can't use Desktop mode while screen mirroring is on.",
                DexUtils.formatLocalized(app, R.string.dex_toast_cant_use_while_using_smart_view, R.string.samsung_dex));
        assertEquals("a, b", StringJoinerKt.appendElement(new StringJoiner(", ").add("a"), "b").toString());
        // Appending null throws NullPointerException instead of adding "null" to the joiner.
        assertThrows(NullPointerException.class, () -> StringJoinerKt.appendElement(new StringJoiner(","), null));
        TextView view = new TextView(app);
        DexUtils.setLinkText(view, "help", "see help here", new URLSpan("https://example.com"));
        // The link text "help" is found in "see help here" starting at index 4, and the URL span
        // is expected to start there.
        assertEquals(4, ((Spanned) view.getText()).getSpanStart(((Spanned) view.getText()).getSpans(0, 13, URLSpan.class)[0]));
    }

    @Test
    public void permissionHelpers() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_ADVERTISE);
        // With no permissions passed, the check is true.
        assertTrue(DexUtils.hasAllPermissions(app));
        assertFalse(DexUtils.hasAllPermissions(app, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE));
        // Only the denied permission comes back, in the order it was passed.
        assertArrayEquals(new String[] {Manifest.permission.BLUETOOTH_ADVERTISE},
                DexUtils.filterUngrantedPermissions(app, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN));
        String[] both = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE};
        assertFalse(DexUtils.hasRevokedPermission(app, both));
        // Marking the denied permission as user-fixed is what makes it count as revoked.
        app.getPackageManager().updatePermissionFlags(Manifest.permission.BLUETOOTH_ADVERTISE, app.getPackageName(),
                PackageManager.FLAG_PERMISSION_USER_FIXED, PackageManager.FLAG_PERMISSION_USER_FIXED, Process.myUserHandle());
        assertTrue(DexUtils.hasRevokedPermission(app, both));
        // Opening app settings is expected to start an activity whose data is the package URI and
        // to show a toast.
        DexUtils.openAppSettings(app);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals("Allow the required permissions in Settings.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiDisplayCodeHasTheTypeAboveTheIcon() {
        // The code puts the third argument above the low eight bits and adds the fourth: (3 << 8)
        // + 5 = 773.
        assertEquals((3 << 8) + 5, DexUtils.getWifiDisplayCode(new SemWifiDisplay("02:00:00:00:00:01", "TV", 3, 5)));
        // A null display gives -1.
        assertEquals(-1, DexUtils.getWifiDisplayIcon(null));
    }

    @Test
    public void desktopModeUpdateGoesToTheSystemWithTheRegularOrNewStateExtra() {
        // Passing true is expected to send the broadcast to the "android" package with the enabled
        // value in the state extra.
        DexUtils.sendDesktopModeUpdate(app, true, "", RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_SOURCE_TILE);
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android", sent.getPackage());
        assertEquals(RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE_ENABLED, sent.getIntExtra(RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE, -1));
        assertFalse(DexUtils.isNewDexEnabled(app));
        assertEquals("android", DexUtils.createPackageIntent("x").getPackage());
    }

    @Test
    public void theAlertDialogShowsWithItsTextAndButtons() {
        List<String> clicks = new ArrayList<>();
        AlertDialog dialog = DexUtils.buildAlertDialog(app, "Title", "Message", R.string.dex_dialog_wireless_dex_button,
                (d, w) -> clicks.add("ok"), R.string.dex_dialog_wireless_dex_cancel_button, (d, w) -> clicks.add("cancel"), d -> clicks.add("dismissed"));
        dialog.show();
        // The window type is checked by its number, 2009.
        assertEquals(2009, dialog.getWindow().getAttributes().type);
        assertEquals("Connect", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button runs its own listener; after the looper is idled, the dismiss
        // listener runs too, in that order.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[cancel, dismissed]", clicks.toString());
        // An unknown wallpaper name gives null rather than throwing.
        assertSame(null, DexUtils.loadWallpaper(app, "no_such_wallpaper"));
        assertNull(DexUtils.getWallpaperDrawable(app));
    }

    @Test
    public void threadAndOptionalHelpers() {
        List<String> ran = new ArrayList<>();
        Handler main = new Handler(Looper.getMainLooper());
        // The test runs on the main looper's thread, so the runnable is expected to run at once,
        // before the call returns.
        DexUtils.runOnMainThread(main, () -> ran.add("now"));
        assertEquals("[now]", ran.toString());
        DexUtils.ifPresentOrElse(Optional.of("x"), ran::add, () -> ran.add("empty"));
        DexUtils.<String>ifPresentOrElse(Optional.empty(), ran::add, () -> ran.add("empty"));
        // A null Optional runs neither branch, so "never" is not added.
        DexUtils.<String>ifPresentOrElse(null, ran::add, () -> ran.add("never"));
        assertEquals("[now, x, empty]", ran.toString());
        assertEquals("done", DexUtils.awaitResult(() -> "done"));
        // A DeadObjectException is wrapped with a DeadSystemException as the cause.
        RuntimeException dead = assertThrows(RuntimeException.class, () -> DexUtils.rethrowAsRuntime(new DeadObjectException()));
        assertTrue(dead.getCause() instanceof DeadSystemException);
        RemoteException other = new RemoteException("x");
        // Any other RemoteException becomes the direct cause of the RuntimeException.
        assertSame(other, assertThrows(RuntimeException.class, () -> DexUtils.rethrowAsRuntime(other)).getCause());
        // Empty text shows no toast.
        DexUtils.showToast(app, "");
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, DexUtils.getDefaultDisplay(app).getDisplayId());
    }
}
