/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.os;

/** The platform's properties, read from the system properties that the run sets. */
public class SemSystemProperties {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static String getCountryCode() {
        return get("ro.csc.country_code");
    }

    public static String getSalesCode() {
        return get("ro.csc.sales_code");
    }
}
