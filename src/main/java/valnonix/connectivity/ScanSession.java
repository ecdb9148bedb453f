/*
 * Binds a ConnectivityController to one scan target and one callback. Each lifecycle action goes
 * to the controller with the session itself as argument, so the controller can tell sessions
 * apart. The session keeps no state of its own; start, stop, end, disconnect and connect only
 * delegate.
 */
package valnonix.connectivity;

import android.content.Context;

/**
 * A caller's handle on the controller: each call acts on behalf of this session.
 */
public class ScanSession {
    public final ConnectivityController controller;
    public final SessionTarget target;
    public final SessionCallback callback;

    public ScanSession(ConnectivityController controller, SessionTarget target, SessionCallback callback) {
        this.controller = controller;
        this.target = target;
        this.callback = callback;
    }

    public void start() {
        controller.startScanning(this);
    }

    public void stop() {
        controller.stopScanning(this);
    }

    public void end() {
        controller.endSession(this);
    }

    public void disconnect() {
        controller.disconnect(this);
    }

    public void connect(Context context, String id, ConnectionDialogListener listener) {
        controller.showConnectionDialog(this, context, id, listener);
    }

    @Override
    public String toString() {
        // hashCode is not overridden, so the hex is identity-based and tells instances apart in
        // logs.
        return "ScanSession@" + Integer.toHexString(hashCode()) + "(target=" + target + ")";
    }
}
