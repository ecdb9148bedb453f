/*
 * Logs connection and disconnection events with the milliseconds elapsed since a shared start
 * point. The start is static: class loading sets it and reset moves it, so every caller measures
 * from the latest reset. elapsedRealtime keeps counting through deep sleep, so the intervals
 * include time the device slept.
 */
package connectivity;

import android.os.SystemClock;

import desktop.DmsLog;
import valnonix.connectivity.ConnectionType;

/**
 * Records connect and disconnect events in DmsLog, with the time since the last reset.
 */
public class ConnectionLogger {
    private static final String TAG = "[DMS_UI]ConnectionLogger";
    public static long startTime = SystemClock.elapsedRealtime();

    public static void reset() {
        startTime = SystemClock.elapsedRealtime();
    }

    public static void logConnected(boolean fromGatt, ConnectionType type) {
        DmsLog.info(TAG, "connected, type=" + type + ", fromGatt=" + fromGatt + ", elapsedMs=" + elapsed());
    }

    public static void logDisconnected(boolean fromGatt, boolean wasConnected, ConnectionType type) {
        DmsLog.info(TAG, "disconnected, type=" + type + ", fromGatt=" + fromGatt + ", wasConnected=" + wasConnected + ", elapsedMs=" + elapsed());
    }

    private static long elapsed() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
