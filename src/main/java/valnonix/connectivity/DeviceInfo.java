/*
 * Immutable value for a found display, equal only when id, name and type all match. The same
 * address reported under another name counts as a different device, both in
 * WifiDisplaySessionListener's change check and in its setDeviceFlag lookup.
 */
package valnonix.connectivity;

import java.util.Objects;

/**
 * A display that a session found: its id (the device address), its name and how it connects.
 */
public class DeviceInfo {
    public final String id;
    public final String name;
    public final ConnectionType type;

    public DeviceInfo(String id, String name, ConnectionType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ConnectionType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceInfo)) return false;
        DeviceInfo that = (DeviceInfo) o;
        // id is compared directly, so a null id throws NullPointerException, while a null name
        // compares safely through Objects.equals.
        return id.equals(that.id) && Objects.equals(name, that.name) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, type);
    }

    @Override
    public String toString() {
        return "DeviceInfo(" + id + ", " + name + ", " + type + ")";
    }
}
