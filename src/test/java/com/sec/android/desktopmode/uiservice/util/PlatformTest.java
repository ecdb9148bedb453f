/*
 * Checks the platform glue: the Ref* classes must hold the same constant values as the platform
 * classes they mirror, StaticFieldLoader copies static fields by reflection and logs the ones it
 * cannot copy, RefSemDesktopModeManager and SemApi pass calls through to the platform objects, and
 * DisplayManagerWrapper reads the static DLNA fields on DisplayManager. Each test sets platform
 * state by writing fields on the test doubles or by overriding system properties. It then asserts
 * on what the helper returns. The static DLNA fields and the platform version are put back after
 * every test.
 */
package com.sec.android.desktopmode.uiservice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemDlnaDevice;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.desktopmode.DesktopModeUiConstants;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.sec.android.desktopmode.uiservice.TestUiServiceApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import desktop.DmsLog;
import desktop.SemApi;
import desktop.StaticFieldLoader;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * Each test instance gets the shared test application, which gives the desktop mode manager
     * and the system services used below.
     */
    private final TestUiServiceApplication app = TestUiServiceApplication.get();

    /** Fields for StaticFieldLoader to fill. */
    public static class Target {
        /**
         * Has the same name as a static field on DesktopModeUiConstants, so the loader is expected
         * to copy that value into it.
         */
        public static int OVERLAY_TYPE_ANY;
        /**
         * No field of this name is looked up on the source class in the shown tests; it stays at
         * its default unless the loader finds a match.
         */
        public static int NOT_ON_THE_PLATFORM;
        /**
         * Final, so the loader cannot overwrite it; the test checks that it still reads 7 after
         * loading.
         */
        public static final int FINAL_FIELD = 7;
    }

    /**
     * The DLNA fields on DisplayManager and the platform version on Build.VERSION are static, so
     * they are reset here rather than left for the next test to see.
     */
    @After
    public void noDlna() {
        Build.VERSION.SEM_PLATFORM_INT = 0;
        DisplayManager.semActiveDlnaState = 0;
        DisplayManager.semActiveDlnaDevice = null;
    }

    @Test
    public void platformConstantsAreCopiedAtClassLoad() {
        // Each Ref* constant must equal the platform constant of the same name, so a mismatch
        // shows up as a failed equality here.
        assertEquals(DesktopModeUiConstants.ACTION_DESKTOP_MODE_UPDATE_REQUEST, RefDesktopModeUiConstants.ACTION_DESKTOP_MODE_UPDATE_REQUEST);
        assertEquals(DesktopModeUiConstants.DIALOG_TYPE_SPEN, RefDesktopModeUiConstants.DIALOG_TYPE_SPEN);
        assertEquals(DesktopModeUiConstants.MESSAGE_COMMAND_MINIMIZE_TASKS, RefDesktopModeUiConstants.MESSAGE_COMMAND_MINIMIZE_TASKS);
        // With the flag set to true, typeToString is expected to return the constant's own name
        // for the SPEN dialog type.
        assertEquals("DIALOG_TYPE_SPEN", RefDesktopModeUiConstants.typeToString(DesktopModeUiConstants.DIALOG_TYPE_SPEN, true));
        assertEquals(WindowManager.LayoutParams.EXTENSION_FLAG_DEX_TOUCH_PAD_WINDOW, RefWindowManagerLayoutParams.EXTENSION_FLAG_DEX_TOUCH_PAD_WINDOW);
        assertEquals(WindowManager.LayoutParams.EXTENSION_FLAG_DEX_TOUCH_PAD_FLAG_ABS_COORDINATE, RefWindowManagerLayoutParams.EXTENSION_FLAG_DEX_TOUCH_PAD_FLAG_ABS_COORDINATE);
    }

    @Test
    public void staticFieldLoaderCopiesWhatItCanAndLogsTheRest() {
        // Loading by Class copies every matching static field it can, and anything it cannot copy
        // is logged under the given tag rather than thrown.
        StaticFieldLoader.loadStaticFields(DesktopModeUiConstants.class, Target.class, "[DMS_UI]Test");
        assertEquals(DesktopModeUiConstants.OVERLAY_TYPE_ANY, Target.OVERLAY_TYPE_ANY);
        assertEquals(7, Target.FINAL_FIELD);
        // A class name that does not resolve must not throw either; it is expected to log an error
        // line under its own tag, which the dump below checks.
        StaticFieldLoader.loadStaticFields("no.such.Class", Target.class, "[DMS_UI]Missing");
        StringWriter log = new StringWriter();
        // Both failures must have reached the in-memory log buffer as error-level lines, so the
        // test dumps that buffer and searches the text.
        DmsLog.dumpLogs(new PrintWriter(log, true));
        assertTrue(log.toString().contains("E [DMS_UI]Test: Exception occurred using reflection"));
        assertTrue(log.toString().contains("E [DMS_UI]Missing: Exception occurred using reflection"));
    }

    @Test
    public void theManagerGetsItsMessageThroughReflection() {
        SemDesktopModeManager manager = app.desktopModeManager();
        Bundle message = new Bundle();
        // The call goes through reflection. It is expected to return a non-null result and to
        // leave the bundle recorded on the manager.
        assertNotNull(RefSemDesktopModeManager.sendMessage(manager, message));
        assertEquals(message, manager.getLastMessage());
        // A null manager gives null instead of an exception.
        assertNull(RefSemDesktopModeManager.sendMessage(null, message));
    }

    @Test
    public void semApiForwardsToThePlatform() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Adding flag value 4 to fresh params, whose extension flags start at 0, is expected to
        // leave exactly 4.
        SemApi.addExtensionFlags(params, 4);
        assertEquals(4, params.semExtensionFlags);
        View view = new View(app);
        SemApi.setRoundedCorners(view, 15);
        SemApi.setRoundedCornerColor(view, 15, 0xff000000);
        assertEquals(15, view.semRoundedCorners);
        // The property override is read back through SemApi, so the string "true" is what makes
        // isProductDev report true.
        ShadowSystemProperties.override("ro.product_dev", "true");
        assertTrue(SemApi.isProductDev());
        Build.VERSION.SEM_PLATFORM_INT = 150000;
        assertEquals(150000, SemApi.getPlatformVersion());
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // With the adapter off and always-on BLE scanning switched off, BLE is expected to count
        // as disabled; switching the adapter on below is enough to make it enabled.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        assertFalse(SemApi.isBleEnabled(adapter));
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        assertTrue(SemApi.isBleEnabled(adapter));
        // The desktop mode state is read straight from the resources' configuration, so writing 3
        // there is what SemApi is expected to return.
        app.getResources().getConfiguration().semDesktopModeEnabled = 3;
        assertEquals(3, SemApi.getDesktopModeState(app));
    }

    @Test
    public void dlnaCountsOnlyWhenActiveAndNotSwitching() {
        DisplayManagerWrapper displays = new DisplayManagerWrapper(app);
        // With the DLNA state at its reset value of 0, no device counts as connected.
        assertFalse(displays.isDlnaDeviceConnected());
        DisplayManager.semActiveDlnaState = 1;
        DisplayManager.semActiveDlnaDevice = new SemDlnaDevice(true);
        // An active state alone is not enough: a device built with true still reads as not
        // connected, and only the device built with false counts.
        assertFalse(displays.isDlnaDeviceConnected());
        DisplayManager.semActiveDlnaDevice = new SemDlnaDevice(false);
        assertTrue(displays.isDlnaDeviceConnected());
    }
}
