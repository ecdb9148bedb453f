/*
 * Toggles desktop mode on creation: it reads the current state from the manager, requests the
 * opposite state tagged with the toggle source, then closes itself.
 */
package com.sec.android.desktopmode.uiservice.activity;

import android.os.Bundle;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.desktopmode.SemDesktopModeState;
import com.sec.android.desktopmode.uiservice.util.RefDesktopModeUiConstants;

import helper.DesktopModeUtils;
import ui.BaseActivity;

public class ModeToggleActivity extends BaseActivity {
    /**
     * Must be set before onCreate runs; if it is null, no request is made and the activity only
     * finishes.
     */
    public SemDesktopModeManager desktopModeManager;

    @Override
    public void onCreate(Bundle bundle) {
        boolean isDesktopModeOn;
        super.onCreate(bundle);
        if (desktopModeManager != null) {
            SemDesktopModeState desktopModeState = desktopModeManager.getDesktopModeState();
            // States 4 and 3 count as desktop mode being on
            if (desktopModeState == null || !(desktopModeState.enabled == 4 || desktopModeState.enabled == 3)) {
                // A null state counts as off, so the toggle requests turning desktop mode on.
                isDesktopModeOn = false;
            } else {
                isDesktopModeOn = true;
            }
            // Switch desktop mode to the opposite of its current state
            DesktopModeUtils.requestDesktopMode(this, !isDesktopModeOn, RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_SOURCE_TOGGLE);
        }
        // Runs on both paths, so the activity closes right after creation.
        finish();
    }
}
