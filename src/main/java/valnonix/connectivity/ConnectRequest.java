/*
 * Groups one connection attempt: the context, the requesting ScanSession, the target DeviceInfo
 * and the ConnectionDialogListener to notify. All fields are final and set once.
 * WifiDisplaySessionListener reads the device id to connect, then calls the listener's onFailed or
 * onDisconnected; toString leaves out the context and the listener.
 */
package valnonix.connectivity;

import android.content.Context;

/**
 * A request to connect a device for a session, and the listener that hears what became of it.
 */
public class ConnectRequest {
    public final Context context;
    public final ScanSession session;
    public final DeviceInfo device;
    public final ConnectionDialogListener listener;

    public ConnectRequest(Context context, ScanSession session, DeviceInfo device, ConnectionDialogListener listener) {
        this.context = context;
        this.session = session;
        this.device = device;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public ScanSession getSession() {
        return session;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public ConnectionDialogListener getListener() {
        return listener;
    }

    @Override
    public String toString() {
        return "ConnectRequest(" + device + ", " + session + ")";
    }
}
