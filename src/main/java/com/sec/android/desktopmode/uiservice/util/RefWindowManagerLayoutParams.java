/*
 * Holds two int flags in public static fields that the static initializer asks loadStaticFields to
 * fill from WindowManager.LayoutParams; any flag it leaves unset stays 0.
 */
package com.sec.android.desktopmode.uiservice.util;

import android.view.WindowManager;

import desktop.StaticFieldLoader;

public class RefWindowManagerLayoutParams extends StaticFieldLoader {
    private static final String TAG = "[DMS_UI]RefWindowManagerLayoutParams";

    public static int EXTENSION_FLAG_DEX_TOUCH_PAD_FLAG_ABS_COORDINATE;
    public static int EXTENSION_FLAG_DEX_TOUCH_PAD_WINDOW;

    static {
        loadStaticFields(WindowManager.LayoutParams.class, RefWindowManagerLayoutParams.class, TAG);
    }

    private RefWindowManagerLayoutParams() {

    }
}
