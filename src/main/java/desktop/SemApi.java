/*
 * Thin static wrappers, each forwarding one call to a sem-prefixed extension member of an Android
 * framework class, so callers reach those extensions in one place. No state is kept and arguments
 * are passed through unchecked; each wrapper returns whatever the underlying member returns.
 */
package desktop;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.service.quicksettings.TileService;
import android.view.View;
import android.view.WindowManager;

public class SemApi {
  public static void addExtensionFlags(WindowManager.LayoutParams layoutParams, int flags) { layoutParams.semAddExtensionFlags(flags); }
  
  public static boolean isBleEnabled(BluetoothAdapter adapter) { return adapter.semIsBleEnabled(); }
  
  /**
   * DexUtils.hasRevokedPermission calls this for each permission in turn.
   */
  public static boolean isPermissionRevokedByUser(PackageManager packageManager, String permission, String packageName) { return packageManager.semIsPermissionRevokedByUserFixed(permission, packageName); }
  
  public static boolean isProductDev() { return Debug.semIsProductDev(); }
  
  public static void setRoundedCornerColor(View view, int corners, int color) { view.semSetRoundedCornerColor(corners, color); }
  
  public static void setRoundedCorners(View view, int corners) { view.semSetRoundedCorners(corners); }
  
  public static boolean setStandAloneBleMode(BluetoothAdapter adapter, boolean enabled) { return adapter.semSetStandAloneBleMode(enabled); }
  
  public static void updateDetailView(TileService tileService) { tileService.semUpdateDetailView(); }
  
  /**
   * Reads the value from the given context's current resource configuration.
   */
  public static int getDesktopModeState(Context context) { return context.getResources().getConfiguration().semDesktopModeEnabled; }
  
  public static int getPlatformVersion() { return Build.VERSION.SEM_PLATFORM_INT; }
}
