package valnonix.connectivity;

import android.content.Context;

/**
 * Every operation takes the ScanSession it acts on behalf of.
 */
public interface ConnectivityController {
    void startScanning2(ScanSession session);

    void disconnect2(ScanSession session);

    void stopScanning2(ScanSession session);

    void showConnectionDialog2(
            ScanSession session,
            Context context,
            String id,
            ConnectionDialogListener listener
    );

    void endSession2(ScanSession session);
}
