/*
 * Turns the comma-separated text a central writes into an immutable command with type, P2P
 * address, P2P channel and display name. parse does all validation. Wrong field counts and
 * non-numeric channels become CommandParseException, so callers handle one checked exception type.
 */
package ble.gatt;

import parsing.CommandParseException;

/**
 * A command that a central writes to the characteristic, as text:
 * {@code type,p2pMac,p2pChannel,displayName}, for example {@code dex,02:00:00:00:00:01,6,Living room}.
 * The display name is the rest of the text and may hold commas.
 */
public class GattCommand {
    public final String type;
    public final String p2pMac;
    public final int p2pChannel;
    public final String displayName;

    public GattCommand(String type, String p2pMac, int p2pChannel, String displayName) {
        this.type = type;
        this.p2pMac = p2pMac;
        this.p2pChannel = p2pChannel;
        this.displayName = displayName;
    }

    public static GattCommand parse(String data) throws CommandParseException {
        // A limit of 4 gives at most four pieces, and trailing empty pieces are kept. For example,
        // "dex,mac,6,Room, A" yields the name "Room, A", and "dex,mac,6," yields an empty name.
        // Null becomes an empty array so it fails the length check.
        final String[] fields = data == null ? new String[0] : data.split(",", 4);
        if (fields.length != 4) {
            throw new CommandParseException("Expected type,p2pMac,p2pChannel,displayName but got: " + data);
        }
        try {
            // The first three fields are trimmed but the name is kept as written, so " 6 " parses
            // as 6 while spaces around the name survive.
            return new GattCommand(fields[0].trim(), fields[1].trim(), Integer.parseInt(fields[2].trim()), fields[3]);
        } catch (NumberFormatException e) {
            throw new CommandParseException("Invalid P2P channel in: " + data, e);
        }
    }

    public String getType() {
        return type;
    }

    public String getP2pMac() {
        return p2pMac;
    }

    public int getP2pChannel() {
        return p2pChannel;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "GattCommand(type=" + type + ", p2pMac=" + p2pMac + ", p2pChannel=" + p2pChannel + ", displayName=" + displayName + ")";
    }
}
