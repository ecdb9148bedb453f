/*
 * Exercises SettingsProvider through the application's ContentResolver with call(): setSettings,
 * getSettings, deleteSettings, clearSettings and dumpApp, each keyed call carrying key, val and
 * def extras. The tests cover the default fallback, listing all settings with user-visible values
 * masked, what delete and clear reset, the DUMP permission answer, the WRITE_SECURE_SETTINGS check
 * for callers from another process, and the provider's own dump. Test-only keys registered through
 * SettingBuilder are removed after each test because the registry is static.
 */
package com.sec.android.desktopmode.uiservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.os.Bundle;

import com.sec.android.desktopmode.uiservice.TestUiServiceApplication;
import com.sec.android.desktopmode.uiservice.settings.Settings2.Setting;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import desktop.DmsLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest {
    /**
     * Any recognisable string works; it is only written and read back as the wireless_dex_uuid
     * value.
     */
    private static final String UUID = "1e5ed7a3-9e92-41c1-af60-6a15643dfb34";
    private final ContentResolver resolver = TestUiServiceApplication.get().getContentResolver();

    @After
    public void removeTestSettings() {
        SettingRegistry.settings.remove("visible_test_key");
    }

    /**
     * A null key sends no extras at all, which getSettings treats as list everything and
     * deleteSettings as reset everything; "fallback" goes with every keyed call, so reads of unset
     * or unknown keys return it.
     */
    private Bundle call(String method, String key, String val) {
        Bundle extras = null;
        if (key != null) {
            extras = new Bundle();
            extras.putString("key", key);
            extras.putString("val", val);
            extras.putString("def", "fallback");
        }
        return resolver.call(SettingsProvider.CONTENT_URI, method, null, extras);
    }

    @Test
    public void aSetValueIsReadBack() {
        call("setSettings", "wireless_dex_uuid", UUID);
        assertEquals(UUID, call("getSettings", "wireless_dex_uuid", null).getString("wireless_dex_uuid"));
    }

    @Test
    public void unknownAndUnsetKeysGiveTheDefault() {
        // Reading an unknown key gives the default, while writing one throws
        // IllegalArgumentException.
        assertEquals("fallback", call("getSettings", "wireless_dex_uuid", null).getString("wireless_dex_uuid"));
        assertEquals("fallback", call("getSettings", "no_such_key", null).getString("no_such_key"));
        assertThrows(IllegalArgumentException.class, () -> call("setSettings", "no_such_key", "1"));
    }

    @Test
    public void allSettingsAreListedWithUserVisibleValuesMasked() {
        // With nothing set, listing everything returns null rather than an empty bundle.
        assertNull(call("getSettings", null, null));
        Setting<String> visible = new Settings2.SettingBuilder<>(String.class, "visible_test_key").userVisible().build();
        call("setSettings", "wireless_dex_uuid", UUID);
        call("setSettings", visible.getKey(), "hello");
        Bundle all = call("getSettings", null, null);
        assertEquals(UUID, all.getString("wireless_dex_uuid"));
        // The user-visible value "hello" is listed only as its length in parentheses, so five
        // characters show as "(5)".
        assertEquals("(5)", all.getString("visible_test_key"));
    }

    @Test
    public void deleteResetsOneKeyOrAllAndClearResetsTheRestricted() {
        Setting<Integer> plain = new Settings2.SettingBuilder<>(Integer.class, "visible_test_key").range(0, 10).build();
        call("setSettings", "wireless_dex_uuid", UUID);
        call("setSettings", plain.getKey(), "7");
        // clearSettings sets wireless_dex_uuid back to its default but leaves the plain setting's
        // 7 in place.
        call("clearSettings", null, null);
        assertEquals("fallback", call("getSettings", "wireless_dex_uuid", null).getString("wireless_dex_uuid"));
        assertEquals("7", call("getSettings", plain.getKey(), null).getString(plain.getKey()));
        call("deleteSettings", plain.getKey(), null);
        assertEquals("fallback", call("getSettings", plain.getKey(), null).getString(plain.getKey()));
        call("setSettings", plain.getKey(), "3");
        // Without a key, deleteSettings resets every setting, so the listing is null again.
        call("deleteSettings", null, null);
        assertNull(call("getSettings", null, null));
        // 11 is outside 0..10, so the write is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> call("setSettings", plain.getKey(), "11"));
    }

    @Test
    public void dumpAppGivesTheSavedLinesOrTheDenial() {
        DmsLog.info("[DMS_UI]Test", "a line to dump");
        shadowOf(TestUiServiceApplication.get()).grantPermissions(Manifest.permission.DUMP);
        // With DUMP granted the answer holds the logged line; with it denied the answer is a
        // denial message, not an exception.
        assertTrue(call("dumpApp", null, null).getString("dumpApp").contains("a line to dump"));
        shadowOf(TestUiServiceApplication.get()).denyPermissions(Manifest.permission.DUMP);
        assertTrue(call("dumpApp", null, null).getString("dumpApp").startsWith("Permission Denial: can't dump"));
    }

    @Test
    public void anotherProcessNeedsWriteSecureSettings() {
        // A calling pid meant to look like another process makes the provider check
        // WRITE_SECURE_SETTINGS for writes and deletes.
        ShadowBinder.setCallingPid(4242);
        shadowOf(TestUiServiceApplication.get()).denyPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        assertThrows(SecurityException.class, () -> call("setSettings", "wireless_dex_uuid", UUID));
        assertThrows(SecurityException.class, () -> call("deleteSettings", null, null));
        shadowOf(TestUiServiceApplication.get()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        call("setSettings", "wireless_dex_uuid", UUID);
        assertEquals(UUID, call("getSettings", "wireless_dex_uuid", null).getString("wireless_dex_uuid"));
    }

    @Test
    public void dumpListsTheRepository() {
        call("setSettings", "wireless_dex_uuid", UUID);
        // A separately set-up provider instance still lists the value written through the
        // resolver, so what it dumps is the shared stored state.
        SettingsProvider provider = Robolectric.setupContentProvider(SettingsProvider.class);
        StringWriter out = new StringWriter();
        provider.dump(null, new PrintWriter(out, true), new String[0]);
        // Each entry is written as four spaces, key, '=' and value.
        assertTrue(out.toString().contains("    wireless_dex_uuid=" + UUID));
    }
}
