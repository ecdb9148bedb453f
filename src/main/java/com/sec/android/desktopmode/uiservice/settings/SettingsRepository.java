package com.sec.android.desktopmode.uiservice.settings;

import android.content.SharedPreferences;

import com.sec.android.desktopmode.uiservice.settings.Settings2.Setting;
import com.sec.android.desktopmode.uiservice.settings.Settings2.SettingValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings' values in the app's shared preferences: the user's own, and the restricted ones
 * that ManagedConfigReceiver copies from the enterprise policy. A restricted value overrides the
 * user's, which then comes back as the user value.
 */
public class SettingsRepository {
    public final SharedPreferences userPrefs;
    public final SharedPreferences restrictedPrefs;

    public SettingsRepository(SharedPreferences userPrefs, SharedPreferences restrictedPrefs) {
        this.userPrefs = userPrefs;
        this.restrictedPrefs = restrictedPrefs;
    }

    /** Null when neither a restricted nor a user value is stored. */
    public <T> SettingValue<T> get(Setting<T> setting) {
        final String user = userPrefs.getString(setting.getKey(), null);
        final String restricted = restrictedPrefs.getString(setting.getKey(), null);
        if (restricted != null) {
            return setting.parse(restricted, user);
        }
        return user == null ? null : setting.parse(user);
    }

    /** The effective value of every setting that has one. */
    public Map<Setting<?>, Object> getAll() {
        final Map<Setting<?>, Object> all = new HashMap<>();
        for (Setting<?> setting : SettingRegistry.settings.values()) {
            final SettingValue<?> value = get(setting);
            if (value != null) {
                all.put(setting, value.getValue());
            }
        }
        return all;
    }

    /** Stores the user's value; one the setting's type or validator refuses throws. */
    public <T> void set(Setting<T> setting, String value) {
        if (!setting.parse(value).isValid()) {
            throw new IllegalArgumentException("Invalid value: " + value + " for setting: " + setting);
        }
        userPrefs.edit().putString(setting.getKey(), value).apply();
    }

    /** Drops the user's values of these settings. */
    public void reset(Setting<?>... settings) {
        final SharedPreferences.Editor editor = userPrefs.edit();
        for (Setting<?> setting : settings) {
            editor.remove(setting.getKey());
        }
        editor.apply();
    }

    /** Drops every user value. */
    public void clear() {
        userPrefs.edit().clear().apply();
    }
}
