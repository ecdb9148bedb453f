/*
 * Subclasses the app's Application so that, while its base context is attached and before onCreate
 * runs, the vendor system services the app looks up by name exist on Robolectric's context. Tests
 * reach the running instance through get() and the desktop-mode manager through
 * desktopModeManager().
 */
package com.sec.android.desktopmode.uiservice;

import android.app.SystemServiceRegistry;
import android.content.Context;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.knox.SemEnterpriseDeviceManager;
import com.samsung.android.wifi.SemWifiManager;

import java.util.Map;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as Robolectric runs it (robolectric.properties): before the app starts, it registers
 * the vendor stand-in services as the device's system would.
 */
public class TestUiServiceApplication extends UiServiceApplication {
    @Override
    protected void attachBaseContext(Context base) {
        // Runs first so the base context is attached before its shadow is changed.
        super.attachBaseContext(base);
        ShadowContextImpl services = Shadow.extract(base);
        services.setSystemService("desktopmode", new SemDesktopModeManager());
        services.setSystemService("enterprise_policy", new SemEnterpriseDeviceManager(base));
        // SystemServiceRegistry's static class-to-name map is what getSystemService(Class)
        // consults, so adding SemWifiManager here lets class lookups resolve to "sem_wifi"; the
        // registration on the next lines only serves lookups by name.
        Map<Class<?>, String> names = ReflectionHelpers.getStaticField(SystemServiceRegistry.class, "SYSTEM_SERVICE_NAMES");
        names.put(SemWifiManager.class, "sem_wifi");
        services.setSystemService("sem_wifi", new SemWifiManager());
    }

    public static TestUiServiceApplication get() {
        return (TestUiServiceApplication) org.robolectric.RuntimeEnvironment.getApplication();
    }

    public SemDesktopModeManager desktopModeManager() {
        // Returns whatever is currently registered under "desktopmode", so a test that removes
        // that service affects this too.
        return (SemDesktopModeManager) getSystemService("desktopmode");
    }
}
