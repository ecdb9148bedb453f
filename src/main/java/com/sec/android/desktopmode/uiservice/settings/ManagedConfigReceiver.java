/*
 * Mirrors Knox application restrictions into SharedPreferences, but only while the desktop mode
 * state's enabled value is 3 or 4. The constructor loads the manifest's restriction entries once,
 * applies the current state and subscribes to later state changes. Entering state 3 or 4 applies
 * the restrictions at once and registers for the restrictions-changed broadcast; any other state
 * unregisters. Each application rewrites every manifest entry's key, keeping the restriction value
 * only when the matching setting's validator accepts it and storing null otherwise. The registered
 * flag prevents double registration and double unregistration.
 */
package com.sec.android.desktopmode.uiservice.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.desktopmode.SemDesktopModeState;
import com.samsung.android.knox.SemEnterpriseDeviceManager;
import com.sec.android.desktopmode.uiservice.settings.Settings2.Setting;
import com.sec.android.desktopmode.uiservice.settings.Settings2.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * While registered, listens for KNOX_RESTRICTIONS_CHANGED_INTERNAL broadcasts and, on each
 * broadcast, copies the validated Knox application restrictions into the shared preferences.
 */
public class ManagedConfigReceiver extends BroadcastReceiver {
    public final Context context;

    public final RestrictionsManager restrictionsManager;

    public final SemEnterpriseDeviceManager enterpriseManager;

    public final SharedPreferences prefs;

    /**
     * Filled once from this package's manifest restrictions; it stays empty when no
     * RestrictionsManager is given.
     */
    public final List<RestrictionEntry> restrictionEntries = new ArrayList<>();

    /**
     * Because compareAndSet guards this flag, only the first of several changes in the same
     * direction acts; e.g. two state-4 events in a row register once.
     */
    public final AtomicBoolean registered = new AtomicBoolean(false);

    public ManagedConfigReceiver(Context context,
                                 SemDesktopModeManager dmManager,
                                 RestrictionsManager restrictionsManager,
                                 SemEnterpriseDeviceManager enterpriseManager,
                                 SharedPreferences prefs) {
        this.context = context;
        this.restrictionsManager = restrictionsManager;
        this.enterpriseManager = enterpriseManager;
        this.prefs = prefs;
        if (restrictionsManager != null) {
            restrictionEntries.addAll(restrictionsManager.getManifestRestrictions(context.getPackageName()));
        }
        // Applies the current state at once, so the receiver registers immediately if the state is
        // already 3 or 4. A manager with no state yet leaves it to the listener.
        final SemDesktopModeState state = dmManager.getDesktopModeState();
        if (state != null) {
            onDesktopModeStateChanged(state);
        }
        dmManager.registerListener(this::onDesktopModeStateChanged);
    }

    /**
     * A string entry is read directly, and a bundle entry must carry its string under the nested
     * "value" key. Other entry types, or a missing nested bundle, yield null.
     */
    public static String valueFrom(RestrictionEntry entry, Bundle bundle) {
        final int type = entry.getType();
        final String key = entry.getKey();
        if (type == RestrictionEntry.TYPE_STRING) {
            return bundle.getString(key);
        } else if (type == RestrictionEntry.TYPE_BUNDLE) {
            final Bundle levelBundle = bundle.getBundle(key);
            if (levelBundle != null) {
                return levelBundle.getString("value");
            }
        }
        return null;
    }

    /**
     * Matches by key alone, with a linear scan of the manifest entries.
     */
    public <T> boolean hasRestriction(Setting<T> pref) {
        for (RestrictionEntry entry : restrictionEntries) {
            if (pref.getKey().equals(entry.getKey()))
                return true;
        }
        return false;
    }

    /**
     * A setting without a validator accepts any value, including null.
     */
    public final <T> boolean isValid(Setting<T> pref, String value) {
        final Validator validator = pref.getValidator();
        return validator == null || validator.isValid(value);
    }

    public final void onDesktopModeStateChanged(SemDesktopModeState state) {
        final int stateEnabled = state.enabled;
        if (stateEnabled == 4 || stateEnabled == 3) {
            if (registered.compareAndSet(false, true)) {
                // Restrictions are written before registering, so the preferences are current even
                // if no broadcast ever arrives.
                applyRestrictions();
                context.registerReceiver(this,
                        new IntentFilter("com.samsung.android.knox.intent.action.KNOX_RESTRICTIONS_CHANGED_INTERNAL"));
            }
        } else {
            if (registered.compareAndSet(true, false)) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; swallowing it keeps a state change from failing.
                try {
                    context.unregisterReceiver(this);
                } catch (IllegalArgumentException ignore) {
                }
            }
        }
    }

    public void applyRestrictions() {
        // Without either manager nothing is written, so existing preferences keep their values.
        if (restrictionsManager == null) return;
        if (enterpriseManager == null) return;
        final Bundle bundle = enterpriseManager.getApplicationRestrictions(context.getPackageName());
        // Locking on prefs serializes concurrent calls, e.g. from onReceive and the state
        // listener, so that one full rewrite completes before the next begins.
        synchronized (prefs) {
            final SharedPreferences.Editor editor = prefs.edit();
            for (RestrictionEntry entry : restrictionEntries) {
                final String key = entry.getKey();
                // A null bundle turns every entry into null, which clears its preference below.
                final String value = bundle == null ? null : valueFrom(entry, bundle);
                String validValue = null;
                // The literal string "null" counts as no value, as do keys that SettingRegistry
                // does not know and values the validator rejects; e.g. an Integer setting given
                // "abc" stores null.
                if (!"null".equals(value)) {
                    try {
                        if (isValid(SettingRegistry.find(key), value)) {
                            validValue = value;
                        }
                    } catch (SettingRegistry.UnknownKeyException e) {
                        // Ignore
                    }
                }
                // Putting null removes the key from SharedPreferences, so a withdrawn or invalid
                // restriction clears the stored value instead of leaving a stale one.
                editor.putString(key, validValue);
            }
            // apply() updates the in-memory preferences at once and writes them to disk
            // asynchronously.
            editor.apply();
        }
    }

    public boolean isRegistered() {
        return registered.get();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        applyRestrictions();
    }
}
