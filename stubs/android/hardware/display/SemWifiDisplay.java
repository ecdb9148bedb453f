/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.hardware.display;

/** A Wi-Fi display near the device. */
public class SemWifiDisplay {
    private final String deviceAddress;
    private final String deviceName;
    private final int deviceType;
    private final int deviceIcon;

    public SemWifiDisplay(String deviceAddress, String deviceName, int deviceType, int deviceIcon) {
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.deviceIcon = deviceIcon;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceIcon() {
        return deviceIcon;
    }

    @Override
    public String toString() {
        return deviceName + " (" + deviceAddress + ")";
    }
}
