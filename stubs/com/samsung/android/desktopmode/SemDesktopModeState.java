/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package com.samsung.android.desktopmode;

public class SemDesktopModeState {
    public final int enabled;
    private final int displayType;

    public SemDesktopModeState(int enabled, int displayType) {
        this.enabled = enabled;
        this.displayType = displayType;
    }

    public int getDisplayType() {
        return displayType;
    }
}
