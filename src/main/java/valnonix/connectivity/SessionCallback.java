package valnonix.connectivity;

/**
 * What the owner of a ScanSession hears while the session is current.
 */
public interface SessionCallback {
    void onStateChanged(ConnectivityState state);

    void onSessionEnded(ScanSession session);
}
