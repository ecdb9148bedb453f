package valnonix.connectivity;

/**
 * One connection type's side of the sessions: it scans, connects and reports to the manager.
 */
public interface SessionListener {
    void onSessionStart(ScanSession session);

    void onSessionStop();

    void onSessionEnd();

    void connect(ConnectRequest request);

    void disconnect();

    /** Sets the flag of a device this listener found; false when it found no such device. */
    boolean setDeviceFlag(DeviceInfo device, boolean flag);
}
