/*
 * Session-scoped operations for scanning, disconnecting, ending a session and showing a connect
 * dialog, each applied to the ScanSession passed in.
 */
package valnonix.connectivity;

import android.content.Context;

public interface ConnectivityController {
    void startScanning(ScanSession session);

    void disconnect(ScanSession session);

    void stopScanning(ScanSession session);

    void showConnectionDialog(
            ScanSession session,
            Context context,
            String id,
            ConnectionDialogListener listener
    );

    void endSession(ScanSession session);
}
