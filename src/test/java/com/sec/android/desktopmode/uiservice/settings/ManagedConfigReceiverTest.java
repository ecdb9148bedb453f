/*
 * Checks that the app's ManagedConfigReceiver is registered only while desktop mode is on, that it
 * copies the application restrictions into settings so getSettings returns the enforced
 * wireless_dex_uuid while keeping the user's own value under user_value, that it re-applies them
 * on the restrictions-changed broadcast, and that after desktop mode turns off it ignores the
 * broadcast and leaves the restricted_settings preferences empty. Restrictions are fed through
 * Robolectric's RestrictionsManager shadow and settings are read through SettingsProvider.
 */
package com.sec.android.desktopmode.uiservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.desktopmode.SemDesktopModeState;
import com.sec.android.desktopmode.uiservice.TestUiServiceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ManagedConfigReceiverTest {
    private final TestUiServiceApplication app = TestUiServiceApplication.get();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Replaces the whole restrictions bundle on each call rather than adding to it.
     */
    private void restrict(String value) {
        Bundle restrictions = new Bundle();
        restrictions.putString("wireless_dex_uuid", value);
        shadowOf(app.getSystemService(RestrictionsManager.class)).setApplicationRestrictions(restrictions);
    }

    private Bundle get() {
        Bundle extras = new Bundle();
        extras.putString("key", "wireless_dex_uuid");
        return resolver.call(SettingsProvider.CONTENT_URI, "getSettings", null, extras);
    }

    /**
     * Only the first argument varies; in these tests 4 and 3 act as on and 1 as off.
     */
    private void setDesktopMode(int enabled) {
        app.desktopModeManager().setDesktopModeState(new SemDesktopModeState(enabled, 102));
    }

    @Test
    public void enforcedValueOverridesTheUsersWhileDesktopModeIsOn() {
        Bundle extras = new Bundle();
        extras.putString("key", "wireless_dex_uuid");
        extras.putString("val", "user-uuid");
        resolver.call(SettingsProvider.CONTENT_URI, "setSettings", null, extras);
        restrict("enforced-uuid");
        setDesktopMode(4);
        // The state change reaches the receiver through the manager's listener, so it is
        // registered without any looper step.
        assertTrue(app.managedConfigReceiver.isRegistered());
        assertEquals("enforced-uuid", get().getString("wireless_dex_uuid"));
        // The value set before the restriction is kept and reported alongside the enforced one.
        assertEquals("user-uuid", get().getString("user_value"));
    }

    @Test
    public void newRestrictionsApplyOnTheBroadcastAndAbsentOnesAreRemoved() {
        setDesktopMode(3);
        restrict("second-uuid");
        // The broadcast is only delivered once the main looper runs.
        app.sendBroadcast(new Intent("com.samsung.android.knox.intent.action.KNOX_RESTRICTIONS_CHANGED_INTERNAL"));
        ShadowLooper.idleMainLooper();
        assertEquals("second-uuid", get().getString("wireless_dex_uuid"));
        // A restriction holding the string "null" acts like an absent one: once applied,
        // getSettings returns no value for the key.
        restrict("null");
        // Called directly, without a broadcast or looper step.
        app.managedConfigReceiver.applyRestrictions();
        assertNull(get().getString("wireless_dex_uuid"));
    }

    @Test
    public void desktopModeOffUnregistersAndStopsApplying() {
        setDesktopMode(4);
        setDesktopMode(1);
        assertFalse(app.managedConfigReceiver.isRegistered());
        restrict("late-uuid");
        app.sendBroadcast(new Intent("com.samsung.android.knox.intent.action.KNOX_RESTRICTIONS_CHANGED_INTERNAL"));
        ShadowLooper.idleMainLooper();
        // Neither the settings nor the restricted_settings preferences pick up the late
        // restriction.
        assertNull(get().getString("wireless_dex_uuid"));
        assertTrue(app.getSharedPreferences("restricted_settings", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void aManagerWithNoStateYetLeavesRegisteringToTheListener() {
        // A manager whose state is null cannot tell the receiver desktop mode is on, so the
        // receiver starts unregistered and registers only when the listener delivers state 4.
        SemDesktopModeManager manager = new SemDesktopModeManager();
        manager.setDesktopModeState(null);
        ManagedConfigReceiver receiver = new ManagedConfigReceiver(app, manager, app.getSystemService(RestrictionsManager.class),
                null, app.getSharedPreferences("restricted_settings", Context.MODE_PRIVATE));
        assertFalse(receiver.isRegistered());
        manager.setDesktopModeState(new SemDesktopModeState(4, 102));
        assertTrue(receiver.isRegistered());
    }
}
