package valnonix.connectivity;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;

import java.util.List;

import valnonix.connectivity.ConnectivityState.ConnectionState;

/**
 * The mutable connection state behind ConnectivityManager: the state, the active device, the
 * devices of every type and the pending request. It is ready once a listener has reported since
 * the last scan reset.
 */
public class DeviceStateHolder {
    public ConnectionState state = ConnectionState.DISCONNECTED;
    public DeviceInfo activeDevice;
    public final ListMultimap<ConnectionType, DeviceInfo> devices = MultimapBuilder.enumKeys(ConnectionType.class).arrayListValues().build();
    public ConnectRequest pendingRequest;
    public boolean ready;

    public synchronized void resetScanState() {
        devices.clear();
        ready = false;
    }

    /** Takes one type's report, then runs the change handler. */
    public void updateConnectionState(ConnectionType type, ConnectionState newState, DeviceInfo newActiveDevice,
            List<DeviceInfo> newDevices, Runnable onChanged) {
        synchronized (this) {
            state = newState;
            activeDevice = newActiveDevice;
            devices.replaceValues(type, newDevices);
            ready = true;
        }
        onChanged.run();
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public synchronized ConnectionState getState() {
        return state;
    }

    public synchronized DeviceInfo getActiveDevice() {
        return activeDevice;
    }

    public synchronized ImmutableListMultimap<ConnectionType, DeviceInfo> getDevices() {
        return ImmutableListMultimap.copyOf(devices);
    }

    public synchronized ConnectRequest getPendingRequest() {
        return pendingRequest;
    }

    public synchronized void setPendingRequest(ConnectRequest request) {
        pendingRequest = request;
    }

    public synchronized ConnectivityState getConnectivityState() {
        return new ConnectivityState(state, activeDevice, getDevices(), pendingRequest);
    }

    @Override
    public synchronized String toString() {
        return getConnectivityState().toString();
    }
}
