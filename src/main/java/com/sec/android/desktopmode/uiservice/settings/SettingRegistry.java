package com.sec.android.desktopmode.uiservice.settings;

import com.sec.android.desktopmode.uiservice.settings.Settings2.Setting;
import com.sec.android.desktopmode.uiservice.settings.Settings2.SettingBuilder;
import com.sec.android.desktopmode.uiservice.settings.Settings2.SettingValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every defined setting by its key. SettingBuilder.build registers each one, so the settings below
 * are known once this class is loaded.
 */
public class SettingRegistry {
    public static final Map<String, Setting<?>> settings = new ConcurrentHashMap<>();

    /** The UUID that BleAdvertiserService advertises; empty until set, and set by the enterprise too. */
    public static final Setting<String> WIRELESS_DEX_UUID = new SettingBuilder<>(String.class, "wireless_dex_uuid").restricted().build();

    public static class UnknownKeyException extends Exception {
        public UnknownKeyException(String key) {
            super("Unknown setting key: " + key);
        }
    }

    public static Setting<?> find(String key) throws UnknownKeyException {
        final Setting<?> setting = key == null ? null : settings.get(key);
        if (setting == null) {
            throw new UnknownKeyException(key);
        }
        return setting;
    }

    /** The value typed as the setting's type. */
    public static <T> SettingValue<T> createValue(Setting<T> key, Object value) {
        return key.parse(String.valueOf(value));
    }
}
