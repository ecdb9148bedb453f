/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.os;

public final class Debug {
    /** A development build: the property ro.product_dev that the run sets. */
    public static boolean semIsProductDev() {
        return SystemProperties.getBoolean("ro.product_dev", false);
    }
}
