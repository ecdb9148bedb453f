package valnonix.connectivity;

import java.util.List;

/**
 * What the session listeners report to the manager.
 */
public interface ConnectivityListener {
    void onScanEnded(ConnectionType type);

    void onDisconnect();

    void onConnectionStateChanged(ConnectionType type, ConnectivityState.ConnectionState connectionState,
            DeviceInfo activeDevice, List<DeviceInfo> devices);

    boolean isIdle();
}
