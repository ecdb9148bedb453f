/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.bluetooth;

public final class BluetoothAdapter {
    public boolean semStandAloneBleMode;

    public boolean isEnabled() {
        return false;
    }

    public boolean isLeEnabled() {
        return false;
    }

    /** BLE is usable when the adapter is on, or on in BLE-only mode. */
    public boolean semIsBleEnabled() {
        return isEnabled() || isLeEnabled();
    }

    public boolean semSetStandAloneBleMode(boolean enable) {
        semStandAloneBleMode = enable;
        return true;
    }
}
