/*
 * Checks that ModeToggleActivity, when created, reads the current desktop-mode state, sends one
 * update-request broadcast to the "android" package asking for the opposite state with the toggle
 * as source, and finishes. When no desktop-mode service is registered it only finishes. States are
 * set through the manager that TestUiServiceApplication registers: 3 and 4 count as on, 2 as off.
 */
package com.sec.android.desktopmode.uiservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.samsung.android.desktopmode.SemDesktopModeState;
import com.sec.android.desktopmode.uiservice.TestUiServiceApplication;
import com.sec.android.desktopmode.uiservice.util.RefDesktopModeUiConstants;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModeToggleActivityTest {
    /**
     * Every launch must end with the activity finishing, broadcast or not; the returned list holds
     * every broadcast the application has recorded so far, not just this launch's.
     */
    private List<Intent> launch() {
        ModeToggleActivity activity = Robolectric.buildActivity(ModeToggleActivity.class).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(TestUiServiceApplication.get()).getBroadcastIntents();
    }

    private void assertRequested(int state) {
        List<Intent> sent = launch();
        // Exactly one intent is expected, which is why a second launch in the same test needs the
        // list cleared first.
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        assertEquals(RefDesktopModeUiConstants.ACTION_DESKTOP_MODE_UPDATE_REQUEST, intent.getAction());
        assertEquals("android", intent.getPackage());
        // The -1 default makes a missing extra fail instead of matching.
        assertEquals(state, intent.getIntExtra(RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE, -1));
        assertEquals(RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_SOURCE_TOGGLE,
                intent.getIntExtra(RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_SOURCE, -1));
    }

    @Test
    public void desktopModeOnIsToggledOff() {
        TestUiServiceApplication.get().desktopModeManager().setDesktopModeState(new SemDesktopModeState(4, 102));
        assertRequested(RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE_DISABLED);
    }

    @Test
    public void bothOnStatesCountAsOnAndOtherStatesAsOff() {
        TestUiServiceApplication.get().desktopModeManager().setDesktopModeState(new SemDesktopModeState(3, 102));
        assertRequested(RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE_DISABLED);
        // Required because launch() returns the cumulative list; without it the second
        // assertRequested would see two intents.
        shadowOf(TestUiServiceApplication.get()).clearBroadcastIntents();
        TestUiServiceApplication.get().desktopModeManager().setDesktopModeState(new SemDesktopModeState(2, 102));
        assertRequested(RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE_ENABLED);
    }

    @Test
    public void withoutAManagerItOnlyFinishes() {
        ShadowContextImpl services = Shadow.extract(TestUiServiceApplication.get().getBaseContext());
        // Removing the service from the base context's shadow makes the activity's lookup come
        // back empty-handed, so no request is sent.
        services.removeSystemService("desktopmode");
        assertTrue(launch().isEmpty());
    }
}
