/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.hardware.display;

import java.util.List;

/**
 * Wi-Fi display state: scan state (0 idle, 1 scanning), active display state (0 not connected,
 * 1 connecting, 2 connected, 3 disconnecting), the connection type the active display got from
 * its config, the active display and the displays found by the last scan.
 */
public class SemWifiDisplayStatus {
    private final int scanState;
    private final int activeDisplayState;
    private final int connectedState;
    private final SemWifiDisplay activeDisplay;
    private final List<SemWifiDisplay> displays;

    public SemWifiDisplayStatus(int scanState, int activeDisplayState, int connectedState,
            SemWifiDisplay activeDisplay, List<SemWifiDisplay> displays) {
        this.scanState = scanState;
        this.activeDisplayState = activeDisplayState;
        this.connectedState = connectedState;
        this.activeDisplay = activeDisplay;
        this.displays = displays;
    }

    public int getScanState() {
        return scanState;
    }

    public int getActiveDisplayState() {
        return activeDisplayState;
    }

    public int getConnectedState() {
        return connectedState;
    }

    public SemWifiDisplay getActiveDisplay() {
        return activeDisplay;
    }

    public List<SemWifiDisplay> getDisplays() {
        return displays;
    }
}
