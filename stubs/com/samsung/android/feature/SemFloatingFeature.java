/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package com.samsung.android.feature;

import android.os.SystemProperties;

/** Device features, read from the system properties of the same names ("" and false when unset). */
public class SemFloatingFeature {
    private static final SemFloatingFeature INSTANCE = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return INSTANCE;
    }

    public String getString(String feature) {
        return SystemProperties.get(feature);
    }

    public boolean getBoolean(String feature) {
        return SystemProperties.getBoolean(feature, false);
    }
}
