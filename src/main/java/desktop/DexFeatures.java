/*
 * Device capability flags computed once, when the class loads, from a comma-separated
 * floating-feature string, system properties and build values, plus helpers that read settings and
 * properties on demand. Each desktop-mode flag is true when the mode name appears in dexModes, or
 * when a matching persist.service.dex property is set on a debuggable build. Static fields
 * initialize in textual order, so salesCode is read before isAtt and isSpecialSalesCode use it.
 */
package desktop;

import android.content.Context;
import android.os.Build;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.samsung.android.feature.SemFloatingFeature;

import com.google.common.collect.ImmutableSet;

public class DexFeatures {
    /**
     * The string is split on commas with no trimming, so "wireless,standalone" gives the set
     * {wireless, standalone}, while a space after a comma would stay part of the next name.
     */
    public static final ImmutableSet<String> dexModes = ImmutableSet.copyOf(SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_COMMON_CONFIG_DEX_MODE").split(","));
    
    
    // ================================================================================
    // variables
    // ================================================================================
    public static final boolean debugEnabled = SemApi.isProductDev() || isDebuggable() || Log.isLoggable("DMS", Log.DEBUG);
    public static final boolean wirelessSupported  = dexModes.contains("wireless") || hasDexProperty("wireless");
    public static final boolean standaloneSupported  = dexModes.contains("standalone") || hasDexProperty("standalone");
    public static final boolean dexForPcSupported  = dexModes.contains("dexforpc") || hasDexProperty("dop");
    /**
     * Needs PC support together with either a platform version of 120100 or higher or the debug
     * property.
     */
    public static final boolean wirelessDfpSupported = dexForPcSupported && (
            Build.VERSION.SEM_PLATFORM_INT >= 120100
                    || hasDexProperty("wireless_dfp")
    );
    public static final boolean dualSupported = dexModes.contains("dual") || hasDexProperty("dual");
    public static final boolean newDexSupported = dexModes.contains("newdex") || hasDexProperty("newdex");
    /**
     * True only when wireless is supported and neither dual nor standalone is.
     */
    public static final boolean wirelessOnly = wirelessSupported && !dualSupported && !standaloneSupported;
    public static final String salesCode = readSalesCode();
    public static final boolean isChina = "China".equalsIgnoreCase(SemSystemProperties.getCountryCode());
    public static final boolean isAtt = "ATT".equals(salesCode);
    public static final boolean isBeyondX = getProductName().contains("beyondx");
    public static final boolean isTablet = getBuildCharacteristics().contains("tablet") || hasDexProperty("tablet");
    /**
     * True for a fold type that lacks the half-folded mode feature.
     */
    public static final boolean isFoldable = hasFloatingFeature("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FOLD")
            && !hasFloatingFeature("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_HALF_FOLDED_MODE");
    public static final boolean bixbySupported = hasFloatingFeature("SEC_FLOATING_FEATURE_COMMON_SUPPORT_BIXBY");


    public static String getDeviceName(@NonNull Context context) {
        // Falls back from the device_name setting to Build.MODEL, and then to a fixed name if both
        // are null.
        String deviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
        if (deviceName == null) {
            deviceName = Build.MODEL;
            if (deviceName == null) {
                deviceName = "Samsung Mobile";
            }
        }
        return deviceName;
    }


    public static String readSalesCode() {
        // Tries three sources in turn and keeps the first non-empty one; if all three are empty,
        // the result is empty.
        String salesCode = SemSystemProperties.get("persist.omc.sales_code");
        if (salesCode.isEmpty()) {
            salesCode = SemSystemProperties.getSalesCode();
            if (salesCode.isEmpty()) {
                salesCode = SemSystemProperties.get("ril.sales_code");
            }
        }
        return salesCode;
    }


    /** Check property to simulate dex mode. (only for debuggable builds)
     *
     * @param key name of property
     */
    public static boolean hasDexProperty(@NonNull String key) {
        // Always false on non-debuggable builds. For example, key "dop" reads
        // persist.service.dex.dop and defaults to false.
        return isDebuggable() && SemSystemProperties.getBoolean("persist.service.dex." + key, false);
    }


    public static String getBuildCharacteristics() {
        return SemSystemProperties.get("ro.build.characteristics");
    }


    public static String getProductName() {
        return SemSystemProperties.get("ro.product.name");
    }


    public static boolean isDebuggable() {
        // Any non-zero value counts as debuggable; a missing property reads as 0.
        return SemSystemProperties.getInt("ro.debuggable", 0) != 0;
    }


    public static boolean hasFloatingFeature(@NonNull String feature) {
        return SemFloatingFeature.getInstance().getBoolean(feature);
    }


    public static boolean isSpecialSalesCode() {
        // Uses the sales code read at class load; exactly three codes give true.
        switch (salesCode) {
            case "FOP":
            case "LDU":
            case "PAP":
                return true;
            default:
                return false;
        }
    }


    public static boolean isShopDemo(@NonNull Context context) {
        // Any non-zero value counts; a missing setting reads as 0.
        return 0 != Settings.Secure.getInt(context.getContentResolver(), "shopdemo", 0);
    }
}
