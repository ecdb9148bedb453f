/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.content.res;

public final class Configuration {
    /** Desktop mode state of this configuration (the device sets it; 0 until then). */
    public int semDesktopModeEnabled;
    /** The type of the display device this configuration is for. */
    public int semDisplayDeviceType;
}
