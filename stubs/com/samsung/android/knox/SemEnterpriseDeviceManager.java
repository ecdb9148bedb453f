/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package com.samsung.android.knox;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

/** Enterprise policy: the restrictions an administrator set for an app, as RestrictionsManager holds them. */
public class SemEnterpriseDeviceManager {
    private final Context context;

    public SemEnterpriseDeviceManager(Context context) {
        this.context = context;
    }

    public Bundle getApplicationRestrictions(String packageName) {
        if (!context.getPackageName().equals(packageName)) {
            return null;
        }
        return context.getSystemService(RestrictionsManager.class).getApplicationRestrictions();
    }
}
