package valnonix.connectivity;

/**
 * What a session scans for: the P2P channel of the display that asked, and how long to scan, in
 * seconds.
 */
public class SessionTarget {
    public final int channel;
    public final int timeout;

    public SessionTarget(int channel, int timeout) {
        this.channel = channel;
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return "SessionTarget(channel=" + channel + ", timeout=" + timeout + ")";
    }
}
