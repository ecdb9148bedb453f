/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.hardware.display;

/** What to connect: the display's address and the connection type it gets once connected. */
public class SemWifiDisplayConfig {
    public final String deviceAddress;
    public final int connectionType;

    public SemWifiDisplayConfig(String deviceAddress, int connectionType) {
        this.deviceAddress = deviceAddress;
        this.connectionType = connectionType;
    }
}
