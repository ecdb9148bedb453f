/*
 * Connection kinds, used as keys for session listeners and device lists.
 */
package valnonix.connectivity;

public enum ConnectionType {
    WIFI, DEX_FOR_PC
}
