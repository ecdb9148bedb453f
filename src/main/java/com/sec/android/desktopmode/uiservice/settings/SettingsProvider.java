/*
 * Exposes the settings repository to other processes through ContentProvider.call; the query,
 * insert, update, delete and getType overrides only return null or 0. call dispatches on the
 * method name. Reads return Bundles keyed by setting key. Writes, deletes and clears first pass
 * permission checks that depend on the caller's uid, the key's system-scope flag, the
 * WRITE_SETTINGS app op and the caller's granted permissions. The repository and AppOpsManager are
 * created from mContext on first use and then reused, so onCreate must run first. dump prints the
 * stored settings, and dumpApp returns the log buffer.
 */
package com.sec.android.desktopmode.uiservice.settings;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import com.sec.android.desktopmode.uiservice.settings.Settings2.Setting;
import com.sec.android.desktopmode.uiservice.settings.Settings2.SettingValue;

import desktop.DexFeatures;
import desktop.DexUtils;
import desktop.DmsLog;

import com.google.common.base.Suppliers;

import dagger.hilt.android.EntryPointAccessors;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class SettingsProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.sec.android.desktopmode.uiservice.SettingsProvider/settings");

    public Context mContext;

    /**
     * Memoized, so the Hilt entry point is resolved only once, on the first get(); it reads
     * mContext, so it must not be used before onCreate.
     */
    public final Supplier<SettingsRepository> mRepository = Suppliers.memoize(this::createRepository)::get;

    public final Supplier<AppOpsManager> mAppOps = Suppliers.memoize(this::getAppOps)::get;

    /**
     * Prints the keys in sorted order so dump output is stable; a null map prints "null".
     */
    public static void dumpMap(PrintWriter pw, Map<String, ?> map) {
        if (map == null) {
            pw.println("null");
            return;
        }
        final List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            pw.println("    " + key + "=" + map.get(key));
        }
    }

    /**
     * Masks the value with its length for user-visible keys unless debugging is enabled.
     */
    public static void putSettingValue(Bundle existing,
                                       Setting<?> key,
                                       Object value) {
        // E.g. a user-visible value "hello" is reported as "(5)" when debugging is off; with
        // debugging on, or for other keys, the full string is sent.
        final boolean shouldMask = !DexFeatures.debugEnabled && key.isUserVisible();
        final String valueStr = String.valueOf(
                SettingRegistry
                        .createValue(key, value)
                        .getValue());
        existing.putString(key.getKey(), shouldMask ?
                "(" + valueStr.length() + ")" :
                valueStr);
    }

    private SettingsRepository createRepository() {
        return EntryPointAccessors.fromApplication(mContext, RepositoryProvider.class).create();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (DexFeatures.debugEnabled) {
            DmsLog.verbose("[DMS_UI]SettingsProvider", "call()"
                    + ", method=" + method
                    + ", extras=" + DexUtils.bundleToString(extras)
                    + ", caller=(" + getCallingPackageUnchecked() + ", pid=" + Binder.getCallingPid()
                    + ", uid=" + Binder.getCallingUid() + ")");
        }
        // Only "getSettings" and "dumpApp" return data; every other branch, an unknown method
        // included, returns null.
        switch (method) {
            case "getSettings":
                return getSettings(extras);
            case "setSettings":
                setSettings(extras);
                break;
            case "deleteSettings":
                deleteSettings(extras);
                break;
            case "clearSettings":
                clearAllSettings();
                break;
            case "dumpApp":
                return dumpApp();
            default:
                DmsLog.warn("[DMS_UI]SettingsProvider", "call() with invalid method: " + method);
                break;
        }
        return null;
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        pw.println("SettingsProvider (dumpsys activity provider com.sec.android.desktopmode.uiservice/.settings.SettingsProvider):");
        pw.println("  mSettingsRepo:");
        // Each entry is re-keyed by the setting's key string so that dumpMap can sort the entries.
        dumpMap(pw, mRepository.get().getAll().entrySet().stream().collect(Collectors.toMap(en -> en.getKey().getKey(), Map.Entry::getValue)));
        pw.println();
    }

    /**
     * Resets only the settings flagged restricted; unrestricted ones keep their values.
     */
    public final void clearAllSettings() {
        enforcePermission(Manifest.permission.WRITE_SECURE_SETTINGS);
        final Setting<?>[] keys = SettingRegistry.settings.values().stream().filter(Setting::isRestricted).toArray(Setting[]::new);
        mRepository.get().reset(keys);
    }

    public final void deleteSettings(Bundle extras) {
        // No extras means wiping the whole repository, so WRITE_SECURE_SETTINGS is required
        // whatever the key's scope.
        if (extras == null) {
            enforcePermission(Manifest.permission.WRITE_SECURE_SETTINGS);
            mRepository.get().clear();
            return;
        }
        final String key = extras.getString("key");
        if (key == null) return;
        // An unknown key fails here with IllegalArgumentException before any reset is attempted.
        enforceKeyPermission(key);
        try {
            mRepository.get().reset(SettingRegistry.find(key));
        } catch (SettingRegistry.UnknownKeyException e) {
            // Ignore
        }
    }

    public final Bundle dumpApp() {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        // A caller without DUMP still gets a Bundle, holding the denial text in place of the logs.
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.DUMP) != PackageManager.PERMISSION_GRANTED) {
            pw.println("Permission Denial: can't dump DesktopModeUiService from pid=" + Binder.getCallingPid()
                    + ", uid=" + Binder.getCallingUid() + " due to missing " + Manifest.permission.DUMP
                    + " permission");
        } else {
            DmsLog.dumpLogs(pw);
        }
        final Bundle bundle = new Bundle(1);
        bundle.putString("dumpApp", sw.toString());
        return bundle;
    }

    public final void enforceKeyPermission(String key) {
        try {
            final Setting<?> pref = SettingRegistry.find(key);
            final int uid = Binder.getCallingUid();
            // Calls from the system uid skip the check. Other callers need WRITE_SECURE_SETTINGS
            // for ordinary keys, while system-scope keys can pass through the WRITE_SETTINGS path
            // in enforcePermission.
            if (uid != Process.SYSTEM_UID) {
                if (!pref.isSystemScope()) {
                    enforcePermission(Manifest.permission.WRITE_SECURE_SETTINGS);
                } else {
                    enforcePermission(Manifest.permission.WRITE_SETTINGS);
                }
            }
        } catch (SettingRegistry.UnknownKeyException e) {
            throw new IllegalArgumentException("Specified key: " + key + " is not predefined", e);
        }
    }

    public final void enforcePermission(String permission) {
        // Holding WRITE_SECURE_SETTINGS, or calling from this same process, satisfies any
        // requested permission.
        if (hasPermission(Manifest.permission.WRITE_SECURE_SETTINGS)) {
            return;
        }
        // A request for WRITE_SECURE_SETTINGS itself has no fallback. For any other permission the
        // WRITE_SETTINGS app op decides: allowed passes, default defers to the permission itself,
        // and any other mode falls through to the exception.
        if (!Manifest.permission.WRITE_SECURE_SETTINGS.equals(permission)) {
            final int uid = Binder.getCallingUid();
            final int mode = mAppOps.get().unsafeCheckOpNoThrow(AppOpsManager.OPSTR_WRITE_SETTINGS,
                    uid, getCallingPackage());
            if (mode == AppOpsManager.MODE_ALLOWED) {
                return;
            } else if (mode == AppOpsManager.MODE_DEFAULT) {
                if (hasPermission(permission)) {
                    return;
                }
            }
        }
        throw new SecurityException("Permission denial: writing to DeX settings requires: "
                + permission);
    }

    public final Bundle getSettings(Bundle extras) {
        if (extras == null) {
            final Map<Setting<?>, Object> map = mRepository.get().getAll();
            Bundle bundle = null;
            // An empty repository yields null instead of an empty Bundle.
            if (map.size() > 0) {
                bundle = new Bundle(map.size());
                final Bundle finalBundle = bundle;
                map.forEach((key, value) -> putSettingValue(finalBundle, key, value));
            }
            return bundle;
        }
        final String key = extras.getString("key");
        if (key == null) return null;
        final String def = extras.getString("def");
        // Capacity 2 fits the value plus an optional "user_value" entry.
        return fillSettingValue(new Bundle(2), key, def);
    }

    public final Bundle fillSettingValue(Bundle bundle, String key, String def) {
        try {
            final Setting<?> pref = SettingRegistry.find(key);
            final SettingValue<?> val = mRepository.get().get(pref);
            // The caller's def, possibly null, stands in for an unset or unknown key. E.g. a
            // stored 5 with user value 7 gives key="5" and user_value="7".
            if (val == null) {
                bundle.putString(key, def);
            } else if (val.getUserValue() == null) {
                bundle.putString(key, String.valueOf(val.getValue()));
            } else {
                bundle.putString(key, String.valueOf(val.getValue()));
                bundle.putString("user_value", String.valueOf(val.getUserValue()));
            }
        } catch (SettingRegistry.UnknownKeyException e) {
            bundle.putString(key, def);
        }
        return bundle;
    }

    public final boolean hasPermission(String permission) {
        // A call from this same process counts as granted without consulting the permission
        // system.
        return Binder.getCallingPid() == Process.myPid() || mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean onCreate() {
        if (DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]SettingsProvider", "onCreate()");
        }
        // Sets the context that both lazy suppliers depend on.
        mContext = requireContext();
        return true;
    }

    public final void setSettings(Bundle extras) {
        if (extras == null) return;
        final String key = extras.getString("key");
        if (key == null) return;
        // Permission is checked before the value is read, so a caller without it gets
        // SecurityException even when "val" is absent.
        enforceKeyPermission(key);
        final String val = extras.getString("val");
        // A missing "val" is ignored instead of clearing the setting; clearing goes through
        // deleteSettings.
        if (val == null) return;
        try {
            final Setting<?> pref = SettingRegistry.find(key);
            mRepository.get().set(pref, val);
        } catch (SettingRegistry.UnknownKeyException e) {
            // Ignore
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Hilt entry point through which createRepository gets the repository from the application
     * component.
     */
    public interface RepositoryProvider {
        SettingsRepository create();
    }

    private AppOpsManager getAppOps() {
        return mContext.getSystemService(AppOpsManager.class);
    }
}
