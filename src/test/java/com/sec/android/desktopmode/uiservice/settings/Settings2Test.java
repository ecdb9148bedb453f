/*
 * Plain JUnit tests, without Robolectric, for Settings2's builder and Setting type. build()
 * registers the setting in SettingRegistry's static map under its key, so each test removes the
 * keys it added to keep them from leaking into other tests. They cover the flag methods, the
 * default validator per type, range and allowed-values validators, parsing with a user value,
 * equality and ordering.
 */
package com.sec.android.desktopmode.uiservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sec.android.desktopmode.uiservice.settings.Settings2.Setting;
import com.sec.android.desktopmode.uiservice.settings.Settings2.SettingBuilder;

import org.junit.After;
import org.junit.Test;

public class Settings2Test {
    @After
    public void unregister() {
        // The registry is static and shared by every test in the JVM; keys other than "test_key"
        // are removed inline where they are created.
        SettingRegistry.settings.remove("test_key");
    }

    @Test
    public void builtSettingsAreRegisteredWithTheirTypesDefaultValidator() throws Exception {
        Setting<Boolean> flag = new SettingBuilder<>(Boolean.class, "test_key").restricted().systemScope().build();
        assertSame(flag, SettingRegistry.find("test_key"));
        assertTrue(flag.isRestricted() && flag.isSystemScope() && !flag.isUserVisible());
        assertTrue(flag.getValidator().isValid("true"));
        // The Boolean validator is case-sensitive, while parse on the next line still turns "TRUE"
        // into true.
        assertFalse(flag.getValidator().isValid("TRUE"));
        assertEquals(Boolean.TRUE, flag.parse("TRUE").getValue());
        assertThrows(SettingRegistry.UnknownKeyException.class, () -> SettingRegistry.find("no_such_key"));
    }

    @Test
    public void rangesAndAllowedValuesReplaceTheValidator() {
        SettingBuilder<Integer> ints = new SettingBuilder<>(Integer.class, "test_key").range(0, 100);
        assertTrue(ints.build().getValidator().isValid("100"));
        assertFalse(ints.build().getValidator().isValid("101"));
        // allowedValues replaces the range validator: 100 is inside 0..100 but not in the allowed
        // set "1", "2".
        assertFalse(ints.allowedValues("1", "2").build().getValidator().isValid("100"));
        Setting<Float> floats = new SettingBuilder<>(Float.class, "test_key").range(0f, 1f).build();
        assertTrue(floats.getValidator().isValid("0.5"));
        // NaN fails the range check, Infinity fails the float range validator, and 2147483648 is
        // Integer.MAX_VALUE plus one, so the int validator rejects it instead of overflowing.
        assertFalse(floats.getValidator().isValid("NaN"));
        assertFalse(Settings2.floatRangeValidator().isValid("Infinity"));
        assertFalse(Settings2.intRangeValidator().isValid("2147483648"));
        // Asking for a range on a String setting throws at once, from the builder call.
        assertThrows(IllegalStateException.class, () -> new SettingBuilder<>(String.class, "test_key").range("a", "b"));
        // String settings get no default validator.
        assertNull(new SettingBuilder<>(String.class, "test_key").build().getValidator());
    }

    @Test
    public void parseTypesValuesAndKeepsTheUserValue() {
        Setting<Integer> ints = new SettingBuilder<>(Integer.class, "test_key").range(0, 10).build();
        // toString writes the parsed value followed by the user value in parentheses.
        assertEquals("5(userValue=3)", ints.parse("5", "3").toString());
        // An out-of-range number still parses but is marked invalid; text that is not a number
        // throws; Long passes build() and fails only at parse.
        assertFalse(ints.parse("11").isValid());
        assertThrows(Settings2.InvalidValueException.class, () -> ints.parse("five"));
        assertThrows(Settings2.UnsupportedTypeException.class, () -> new SettingBuilder<>(Long.class, "test_key").build().parse("1"));
        assertEquals(ints.parse("5", "3"), ints.parse("5", "3"));
        Setting<String> strings = new SettingBuilder<>(String.class, "s_key").build();
        // A parsed null and a parsed "a" are not equal.
        assertFalse(strings.parse(null).equals(strings.parse("a")));
        SettingRegistry.settings.remove("s_key");
        // "test_key" sorts before "z_key".
        assertTrue(ints.compareTo(new SettingBuilder<>(Integer.class, "z_key").build()) < 0);
        SettingRegistry.settings.remove("z_key");
    }
}
