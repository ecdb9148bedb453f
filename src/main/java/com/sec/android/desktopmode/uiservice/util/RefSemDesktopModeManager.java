package com.sec.android.desktopmode.uiservice.util;

import android.os.Bundle;

import com.samsung.android.desktopmode.SemDesktopModeManager;

import desktop.StaticFieldLoader;

import org.joor.Reflect;
import org.joor.ReflectException;

public class RefSemDesktopModeManager extends StaticFieldLoader {
    private static final String TAG = "[DMS_UI]RefSemDesktopModeManager";

    private RefSemDesktopModeManager() {

    }

    /**
     * Invokes sendMessage on the manager through reflection. On a ReflectException it logs the
     * error and returns null, so callers must handle a null Bundle.
     */
    public static Bundle sendMessage(SemDesktopModeManager manager, Bundle data) {
        try {
            return Reflect.on(manager).call("sendMessage", data).get();
        } catch (ReflectException e) {
            logException(TAG, e);
        }
        return null;
    }
}
