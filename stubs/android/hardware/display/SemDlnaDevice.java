/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.hardware.display;

public class SemDlnaDevice {
    private final boolean switchingDevice;

    public SemDlnaDevice(boolean switchingDevice) {
        this.switchingDevice = switchingDevice;
    }

    public boolean isSwitchingDevice() {
        return switchingDevice;
    }
}
