/*
 * Holds one view of connectivity: the connection state, the active device, devices grouped by
 * ConnectionType and any parked ConnectRequest. It also carries the DeviceType enum, which maps
 * device kinds to drawable icons.
 */
package valnonix.connectivity;

import com.sec.android.desktopmode.uiservice.R;

import java.util.Optional;
import java.util.StringJoiner;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;

public class ConnectivityState {

    public final ConnectionState state;
    public final DeviceInfo activeDevice;
    public final Multimap<ConnectionType, DeviceInfo> devices;
    public final ConnectRequest pendingRequest;

    /**
     * Starting state: DISCONNECTED, no active device, an empty immutable multimap and no pending
     * request.
     */
    public ConnectivityState() {
        this(ConnectionState.DISCONNECTED, null, ImmutableListMultimap.of(), null);
    }

    public ConnectivityState(
            ConnectionState state,
            DeviceInfo activeDevice,
            Multimap<ConnectionType, DeviceInfo> devices,
            ConnectRequest pendingRequest
    ) {
        this.state = state;
        this.activeDevice = activeDevice;
        this.devices = devices;
        this.pendingRequest = pendingRequest;
    }

    /**
     * Wraps the nullable field, so callers such as isIdle can filter it without a null check.
     */
    public Optional<DeviceInfo> getActiveDevice() {
        return Optional.ofNullable(activeDevice);
    }

    public Multimap<ConnectionType, DeviceInfo> getDevices() {
        return devices;
    }

    public ConnectRequest getPendingRequest() {
        return pendingRequest;
    }

    /**
     * False when no device is active or the id differs; a null id gives false because
     * getId().equals(null) is false.
     */
    public boolean isActiveDevice(String id) {
        return activeDevice != null && activeDevice.getId().equals(id);
    }

    public ConnectionState getState() {
        return state;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", "ConnectivityState(", ")").add("mState=" + this.state).add("mActiveDevice=" + this.activeDevice).add("mDevices=" + this.devices).add("mPendingRequest=" + this.pendingRequest).toString();
    }

    public enum ConnectionState {
        DISCONNECTING, DISCONNECTED, CONNECTING, CONNECTED;
    }

    /**
     * Several kinds share a drawable: NONE and TV both use ic_device_tv, and TV_WALL_65,
     * TV_MICRO_LED and SIGNAGE all use ic_device_signage.
     */
    public enum DeviceType {
        NONE(R.drawable.ic_device_tv),
        TV(R.drawable.ic_device_tv),
        TV_WALL_65(R.drawable.ic_device_signage),
        TV_M7_32(R.drawable.ic_device_monitor2),
        TV_MICRO_LED(R.drawable.ic_device_signage),
        SIGNAGE(R.drawable.ic_device_signage),
        MONITOR(R.drawable.ic_device_monitor),
        DISPLAY(R.drawable.ic_device_display),
        PC(R.drawable.ic_device_pc),
        ;

        public final int iconRes;

        DeviceType(int iconRes) {
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}
