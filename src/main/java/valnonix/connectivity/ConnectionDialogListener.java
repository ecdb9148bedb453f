package valnonix.connectivity;

/**
 * Hears what became of a connection request. isHandled turns true once the dialog's confirm or
 * cancel button handled it.
 */
public class ConnectionDialogListener {
    public boolean handled;

    public boolean isHandled() {
        return handled;
    }

    public void onConnected() {
        handled = true;
    }

    public void onCancelled() {
        handled = true;
    }

    public void onDismissed() {
    }

    public void onDeviceMissing() {
    }

    public void onFailed() {
    }

    public void onDisconnected() {
    }
}
