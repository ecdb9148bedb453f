/*
 * Static checks and a few actions on device connectivity and desktop-mode state: hotspot, Wi-Fi,
 * Wi-Fi P2P, wireless and casting displays, and content-provider lookups. Most checks read a
 * system service, a settings value or a content provider once and return a boolean; the class
 * keeps no state of its own. The combined checks, such as isWifiDirectOnly and isDexOnPcOnly, call
 * the simpler ones in turn, and many of them rest on isDexStateActive and on the wireless-display
 * status. The Wi-Fi P2P check is asynchronous: a Single that asks the ServiceProvider's P2P
 * manager and completes from a callback on that provider's looper.
 */
package desktop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemWifiDisplay;
import android.hardware.display.SemWifiDisplayStatus;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;

import androidx.annotation.NonNull;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.desktopmode.SemDesktopModeState;
import com.samsung.android.wifi.SemWifiManager;
import com.sec.android.desktopmode.uiservice.util.DisplayManagerWrapper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import dagger.hilt.android.EntryPointAccessors;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

public class DeviceState {

    /**
     * Turn OFF wifi tethering
     */
    public static void disableHotspot(@NonNull Context context) {
        // A null service makes the call a no-op, and nothing is logged in that case.
        SemWifiManager wifiManager = context.getSystemService(SemWifiManager.class);
        if (wifiManager == null) {
            return;
        }
        // The message is logged only when debug logging is on for this build; the hotspot is
        // turned off either way.
        if(DexFeatures.debugEnabled) {
            DmsLog.debug("[DMS_UI]DeviceState", "Hotspot has been turned off by DeX user.");
        }
        wifiManager.setWifiApEnabled(null, false);
    }


    public static void removeWifiDirectGroup(@NonNull Context context) {
        // The application context is used both for the service lookup and for the P2P channel.
        context = context.getApplicationContext();
        ServiceProvider sp = getServiceProvider(context);
        WifiP2pManager manager = sp.getP2pManager();
        // Wi-Fi P2P may be unavailable on this device
        if (manager != null) {
            // The channel lives only for the try block, so it is closed right after removeGroup
            // has been called; the null listener means no result is reported back.
            try (WifiP2pManager.Channel channel = manager.initialize(context, context.getMainLooper(), null)) {
                manager.removeGroup(channel, null);
            }
        }
    }


    /**
     * Check if Wi-Fi P2P is connected
     */
    public static Single<Boolean> checkWifiP2pConnectedAsync(@NonNull Context context) {
        final Context ctx = context.getApplicationContext();
        // Single.create is lazy, so requestWifiP2pInfo runs again on each subscription. The
        // application context is captured so that the Single does not hold the caller's context.
        return Single.create((cb) -> requestWifiP2pInfo(ctx, cb));
    }


    /**
     * Check if DeX-on-PC connected.
     */
    public static boolean isDexOnPcConnected(@NonNull Context context) {
        // The connection setting is read only once desktop mode is active, so the setting alone
        // never makes this true.
        if (!isDexStateActive(context)) {
            return false;
        }
        ContentResolver cr = context.getContentResolver();
        // A missing setting reads as 0 and gives false; only the value 3 counts.
        return Settings.System.getInt(cr, "dexonpc_connection_state", 0) == 3;
    }


    public static boolean isDexStateActive(@NonNull Context context) {
        // A missing manager or a missing state makes the result false instead of throwing.
        SemDesktopModeManager dmm = getServiceProvider(context).getDesktopModeManager();
        if(dmm == null) {
            return false;
        }
        SemDesktopModeState st = dmm.getDesktopModeState();
        if(st == null) {
            return false;
        }
        // True only for display type 102 with an enabled value of 3 or 4; for example, type 102
        // with enabled 2 gives false.
        return st.getDisplayType() == 102 && (st.enabled == 4
                                                  || st.enabled == 3);
    }


    /**
     * Return whether a Display in context of Wireless Display
     */
    public static boolean hasWifiDisplay(@NonNull Context context) {
        // Scans the current displays and stops at the first one that isWifiDisplay accepts; with
        // no displays the result is false.
        return Arrays.stream(context.getSystemService(DisplayManager.class).getDisplays())
                .anyMatch(DeviceState::isWifiDisplay);
    }


    /**
     * Return true if hotspot is enabled or being enabled.
     */
    public static boolean isHotspotEnabled(@NonNull Context context) {
        SemWifiManager wifiManager = context.getSystemService(SemWifiManager.class);
        if (wifiManager == null) return false;

        int apState = wifiManager.getWifiApState();
        // A hotspot that is still starting counts as on, while a disabling or failed one counts as
        // off.
        return apState == WifiManager.WIFI_AP_STATE_ENABLED
                || apState == WifiManager.WIFI_AP_STATE_ENABLING;
    }


    public static boolean isKnoxDexAvailable(@NonNull Context context) {
        String value = null;
        Uri uri = Uri.parse("content://com.sec.knox.provider2/EnterpriseLicenseService");
        if (uri != null) {
            // The selection string doubles as the name of the result column read below; the
            // arguments are an empty first value and the permission string.
            Cursor cursor = context.getContentResolver().query(uri, null, "isServiceAvailable", new String[]{ "", "com.samsung.android.knox.permission.KNOX_DEX" }, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    // Only the first row is read, and the finally block closes the cursor whatever
                    // happens while reading.
                    value = cursor.getString(cursor.getColumnIndex("isServiceAvailable"));
                } finally {
                    cursor.close();
                }
            }
        }
        // No cursor, a null value, or any text other than "true" (ignoring case) gives false.
        return Boolean.parseBoolean(value);
    }


    public static boolean isYourPhoneConnected(@NonNull Context context) {
        final String CALL_METHOD_IS_YOUR_PHONE_CONNECTED = "isYourPhoneConnected";
        final String KEY_YOUR_PHONE_CONNECTED_STATE = "keyYourPhoneConnectedState";
        final String EXPORTED_INTERACTOR_PROVIDER = "content://com.samsung.android.mdx.windowslink.ExportedInteractor.Provider";
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = Uri.parse(EXPORTED_INTERACTOR_PROVIDER);
            String callingPkg = context.getPackageName();
            // The calling package name is passed as the call argument; a null bundle falls through
            // to false.
            Bundle bundle = contentResolver.call(uri, CALL_METHOD_IS_YOUR_PHONE_CONNECTED, callingPkg, null);
            if (bundle != null) {
                // A bundle without the key also yields false, which is getBoolean's default.
                return bundle.getBoolean(KEY_YOUR_PHONE_CONNECTED_STATE);
            }
        } catch (IllegalArgumentException iae) {
            // Only IllegalArgumentException is caught; it is logged and the method returns false.
            DmsLog.errorWithThrowable("[DMS_UI]DeviceState", "Failed to get Link To Windows state", iae);
        }
        return false;
    }

    public static boolean isCastingActive(@NonNull Context context) {
        DisplayManagerWrapper dm = new DisplayManagerWrapper(context);
        SemWifiDisplayStatus status = dm.semGetWifiDisplayStatus();
        // Because && binds tighter than ||, the status tests form one branch: active display state
        // 2, a connected state other than 2 or 3, and desktop mode inactive. DLNA or the lelink
        // setting makes the result true on its own, even when status is null.
        return status != null && status.getActiveDisplayState() == 2
                && status.getConnectedState() != 2 && status.getConnectedState() != 3
                && !isDexStateActive(context)
                || dm.isDlnaDeviceConnected() || isLelinkCastOn(context);
    }

    /**
     * Check whether Device Wi-Fi is turned on and connected to network.
     */
    public static boolean isWifiConnected(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return false;
        }

        WifiInfo info = manager.getConnectionInfo();
        // A network id of -1 means the connection info names no network, so that reads as not
        // connected.
        return info != null && info.getNetworkId() != -1;
    }


    public static boolean isWifiDirectOnly(@NonNull Context context) {
        // figure out if Wi-Fi P2P Connected
        boolean wifiP2PConnected;
        try {
            // Blocks the calling thread for at most two seconds while it waits for the P2P
            // callback; a timeout surfaces as an exception.
            wifiP2PConnected = checkWifiP2pConnectedAsync(context).timeout(2L, TimeUnit.SECONDS).blockingGet();
        } catch (Exception e) {
            DmsLog.errorWithThrowable("[DMS_UI]DeviceState", "Failed to get Wi-Fi P2P info", e);
            // Any failure, including a timeout, is treated as not connected.
            wifiP2PConnected = false;
        }
        // Short-circuiting means the display checks run only when P2P is connected. The result is
        // true only when P2P is connected and neither wireless desktop mode nor casting is active.
        return wifiP2PConnected
                && !isWirelessDexConnected(context)
                && !isCastingActive(context);
    }

    public static boolean isWirelessDexConnected(@NonNull Context context) {
        DisplayManagerWrapper dm = new DisplayManagerWrapper(context);
        SemWifiDisplayStatus status = dm.semGetWifiDisplayStatus();
        // Needs active display state 2 and connected state 2 together with active desktop mode;
        // isCastingActive rejects connected state 2, so the two never both hold through the status
        // branch.
        return status !=null && status.getActiveDisplayState() == 2
                && isDexStateActive(context) && status.getConnectedState() == 2;
    }

    public static boolean isWirelessDisplayConnected(@NonNull Context context) {
        // Outside active desktop mode no status is read, and the result is false.
        if (isDexStateActive(context)) {
            DisplayManagerWrapper dm = new DisplayManagerWrapper(context);
            SemWifiDisplayStatus status = dm.semGetWifiDisplayStatus();

            if (status != null) {
                // Connected state 2 counts without further checks. State 3 counts only when there
                // is an active display whose name differs from the excluded literal. Every other
                // state leaves the switch and ends in false.
                switch (status.getConnectedState()) {
                    case 3: {
                        SemWifiDisplay display = status.getActiveDisplay();
                        // DeX Live is not regarded as a wireless display
                        return display != null && !"DeX Live".equals(display.getDeviceName());
                    }

                    case 2: {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns whether a wireless display other than DeX Live is connected.
     *
     * @param context context
     * @return true if such a display is connected, else false
     */
    public static boolean isConnectedToOtherDisplay(@NonNull Context context) {
        DisplayManagerWrapper manager = new DisplayManagerWrapper(context);
        SemWifiDisplayStatus status = manager.semGetWifiDisplayStatus();

        // Unlike isWirelessDisplayConnected, desktop mode is not checked and state 2 does not
        // count; only state 3 with a non-null active display can give true.
        if (status != null && status.getConnectedState() == 3) {
            SemWifiDisplay display = status.getActiveDisplay();
            if (display != null) {
                return !"DeX Live".equals(display.getDeviceName());
            }
        }

        return false;
    }

    public static boolean isDexOnPcOnly(@NonNull Context context) {
        // True only when the PC connection check passes and no wireless display other than the
        // excluded one is in connected state 3.
        return isDexOnPcConnected(context) && !isConnectedToOtherDisplay(context);
    }

    public static void requestWifiP2pInfo(@NonNull Context context, @NonNull SingleEmitter<Boolean> cb) {
        ServiceProvider sp = getServiceProvider(context);
        WifiP2pManager manager = sp.getP2pManager();
        // Wi-Fi P2P may be unavailable on this device
        if (manager != null) {
            // Uses the provider's looper, so the network-info callback, and through it cb, runs on
            // that looper's thread. The channel is closed once the reply has come.
            WifiP2pManager.Channel channel = manager.initialize(context, sp.getLooper(), null);
            manager.requestNetworkInfo(channel, (info) -> {
                channel.close();
                notifyConnected(cb, info);
            });
        } else {
            // Without a P2P manager the emitter gets false at once, so a subscriber still receives
            // a value.
            cb.onSuccess(false);
        }
    }

    public static void notifyConnected(SingleEmitter<Boolean> cb, NetworkInfo info) {
        // Reports the connection flag of the NetworkInfo passed back by requestNetworkInfo.
        cb.onSuccess(info.isConnected());
    }


    @NonNull
    public static ServiceProvider getServiceProvider(@NonNull Context context) {
        // Resolved through EntryPointAccessors on every call. The result is not kept in this class.
        return EntryPointAccessors.fromApplication(context,  ServiceProvider.class);
    }


    public static boolean isAutoRotationOn(Context context) {
        // Only the value 1 counts as on; a missing setting reads as 0.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }


    public static boolean isDexStateActiveCheck(@NonNull Context context) {
        // Reads the state through SemApi rather than the ServiceProvider and accepts only the
        // value 1, so it can disagree with isDexStateActive.
        return SemApi.getDesktopModeState(context) == 1;
    }


    public static boolean isLelinkCastOn(@NonNull Context context) {
        // A global setting in which a missing value reads as 0; only 1 counts.
        return Settings.Global.getInt(context.getContentResolver(), "lelink_cast_on", 0) == 1;
    }


    public static boolean isExternalDisplayDevice(@NonNull Context context) {
        // Compares the current configuration's display device type against 5.
        return context.getResources().getConfiguration().semDisplayDeviceType == 5;
    }

    public static boolean isFoldedDisplayDevice(@NonNull Context context) {
        // Needs both the static foldable flag and the configuration check above.
        return DexFeatures.isFoldable && isExternalDisplayDevice(context);
    }


    public static boolean isWifiDisplay(@NonNull Display display) {
        // Used by hasWifiDisplay; a display qualifies only when its type is 2.
        return display.semGetType() == 2;
    }


    /**
     * Hilt entry point resolved from the application by getServiceProvider. Callers null-check the
     * P2P manager and the desktop mode manager, and the looper runs the P2P network-info
     * callbacks.
     */
    public interface ServiceProvider {

        WifiP2pManager getP2pManager();

        SemDesktopModeManager getDesktopModeManager();

        Looper getLooper();

    }

}
