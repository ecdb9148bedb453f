package com.sec.android.desktopmode.uiservice.util;

import android.os.Bundle;

import com.samsung.android.desktopmode.SemDesktopModeManager;

import desktop.StaticFieldLoader;

import reflection.Reflector;
import reflection.ReflectionException;

public class RefSemDesktopModeManager extends StaticFieldLoader {
    private static final String TAG = "[DMS_UI]RefSemDesktopModeManager";

    private RefSemDesktopModeManager() {

    }

    /**
     * Invokes sendMessage on the manager through reflection. On a ReflectionException it logs the
     * error and returns null, so callers must handle a null Bundle.
     */
    public static Bundle sendMessage(SemDesktopModeManager manager, Bundle data) {
        try {
            return (Bundle) Reflector.wrap(manager).invoke("sendMessage", data).get();
        } catch (ReflectionException e) {
            logException(TAG, e);
        }
        return null;
    }
}
