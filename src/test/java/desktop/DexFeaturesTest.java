/*
 * Checks the feature flags and property readers in DexFeatures by overriding system properties and
 * reading back what each helper gives. Sales code is read from three properties in a fixed order
 * of precedence. A desktop mode property is only honoured on a debuggable build.
 */
package desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sec.android.desktopmode.uiservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DexFeaturesTest {
    @Test
    public void featureFlagsLoadAndTheAppsStringsResolve() {
        // Confirms the flag defaults and that the app's string resources resolve in this test
        // setup.
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(DexFeatures.wirelessOnly);
        assertEquals("Desktop mode", context.getString(R.string.samsung_dex));
    }

    @Test
    public void salesCodeFallsBackThroughItsThreeSources() {
        // An empty value is skipped: with the first two properties empty, the third one, LDU, is
        // returned.
        ShadowSystemProperties.override("persist.omc.sales_code", "");
        ShadowSystemProperties.override("ro.csc.sales_code", "");
        ShadowSystemProperties.override("ril.sales_code", "LDU");
        assertEquals("LDU", DexFeatures.readSalesCode());
        // Once the second property has a value, ATT wins over the third; setting the first, FOP,
        // then wins over both.
        ShadowSystemProperties.override("ro.csc.sales_code", "ATT");
        assertEquals("ATT", DexFeatures.readSalesCode());
        ShadowSystemProperties.override("persist.omc.sales_code", "FOP");
        assertEquals("FOP", DexFeatures.readSalesCode());
    }

    @Test
    public void dexPropertiesCountOnlyOnDebuggableBuilds() {
        // The property is read under the persist.service.dex. prefix plus the name passed in, here
        // "dual".
        ShadowSystemProperties.override("persist.service.dex.dual", "true");
        // With the build not debuggable, the property is ignored even though it is set to "true".
        ShadowSystemProperties.override("ro.debuggable", "0");
        assertFalse(DexFeatures.hasDexProperty("dual"));
        ShadowSystemProperties.override("ro.debuggable", "1");
        assertTrue(DexFeatures.hasDexProperty("dual"));
    }
}
