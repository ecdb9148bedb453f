package desktop;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.service.quicksettings.TileService;
import android.view.View;
import android.view.WindowManager;

/**
 * Static wrappers around platform sem* members; each forwards its arguments unchanged and returns
 * the platform result as is.
 */
public class SemApi {
  public static void addExtensionFlags(WindowManager.LayoutParams paramLayoutParams, int paramInt) { paramLayoutParams.semAddExtensionFlags(paramInt); }
  
  public static boolean isBleEnabled(BluetoothAdapter paramBluetoothAdapter) { return paramBluetoothAdapter.semIsBleEnabled(); }
  
  public static boolean isPermissionRevokedByUser(PackageManager paramPackageManager, String paramString1, String paramString2) { return paramPackageManager.semIsPermissionRevokedByUserFixed(paramString1, paramString2); }
  
  public static boolean isProductDev() { return Debug.semIsProductDev(); }
  
  public static void setRoundedCornerColor(View paramView, int paramInt1, int paramInt2) { paramView.semSetRoundedCornerColor(paramInt1, paramInt2); }
  
  public static void setRoundedCorners(View paramView, int paramInt) { paramView.semSetRoundedCorners(paramInt); }
  
  public static boolean setStandAloneBleMode(BluetoothAdapter paramBluetoothAdapter, boolean paramBoolean) { return paramBluetoothAdapter.semSetStandAloneBleMode(paramBoolean); }
  
  public static void updateDetailView(TileService paramTileService) { paramTileService.semUpdateDetailView(); }
  
  /**
   * Read from the context's configuration at call time, so the value reflects the current
   * configuration.
   */
  public static int getDesktopModeState(Context paramContext) { return (paramContext.getResources().getConfiguration()).semDesktopModeEnabled; }
  
  public static int getPlatformVersion() { return (Build.VERSION.SEM_PLATFORM_INT); }
}
