package desktop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemWifiDisplay;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.DeadSystemException;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.samsung.android.desktopmode.SemDesktopModeState;
import com.sec.android.desktopmode.uiservice.R;
import com.sec.android.desktopmode.uiservice.util.RefDesktopModeUiConstants;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.joor.Reflect;
import org.joor.ReflectException;

public class DexUtils {
  // Cuts the string so that its UTF-8 encoding fits into the given number of bytes.
  public static String truncateUtf8(String paramString, int paramInt) {
    CharBuffer charBuffer = CharBuffer.wrap(paramString);
    // On overflow, flip() keeps the chars that fitted, so only whole characters remain. Example:
    // "aé" with a limit of 2 bytes gives "a", since é needs two bytes. A string that fits is
    // returned unchanged.
    return StandardCharsets.UTF_8.newEncoder().encode(charBuffer, ByteBuffer.allocate(paramInt), true).isOverflow() ? ((Buffer)charBuffer).flip().toString() : paramString;
  }
  
  public static boolean isDexConnected(SemDesktopModeState paramSemDesktopModeState) {
    // Enabled values 3 and 4 count as connected; a null state counts as not connected.
    return (paramSemDesktopModeState != null && (paramSemDesktopModeState.enabled == 4 || paramSemDesktopModeState.enabled == 3));
  }
  
  public static void setLinkText(TextView paramTextView, String paramString1, String paramString2, URLSpan paramURLSpan) {
    // Only the first occurrence gets the link; if the text is absent, it is set without one.
    int i = paramString2.indexOf(paramString1);
    SpannableString spannableString = new SpannableString(paramString2);
    if (i != -1)
      spannableString.setSpan(paramURLSpan, i, i + paramString1.length(), 33); 
    paramTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
    // Without this movement method the span does not react to taps.
    paramTextView.setMovementMethod(LinkMovementMethod.getInstance());
  }
  
  public static boolean hasRevokedPermission(Context paramContext, String[] paramArrayOfString) {
    PackageManager packageManager = paramContext.getPackageManager();
    // No package manager means nothing is reported as revoked.
    if (packageManager == null)
      return false; 
    for (String str : paramArrayOfString) {
      if (SemApi.isPermissionRevokedByUser(packageManager, str, paramContext.getPackageName()))
        return true; 
    } 
    return false;
  }
  
  public static String describeDisplayState(int paramInt) {
    switch (paramInt) {
      case 0:
        return "DISPLAY_STATE_NOT_CONNECTED";
      case 1:
        return "DISPLAY_STATE_CONNECTING";
      case 2:
        return "DISPLAY_STATE_CONNECTED";
      case 3:
        return "DISPLAY_STATE_DISCONNECTING";
    } 
    return "Unknown state=" + paramInt;
  }
  
  /**
   * True for an empty list; stops at the first permission not granted.
   */
  public static boolean hasAllPermissions(Context paramContext, String... paramVarArgs) { return !Arrays.stream(paramVarArgs).anyMatch(paramString -> !hasPermission(paramContext, paramString)); }
  
  // Device type in the upper bits, device icon in the lowest byte.
  public static int getWifiDisplayCode(SemWifiDisplay paramSemWifiDisplay) { return (getWifiDisplayType(paramSemWifiDisplay) << 8) + getWifiDisplayIcon(paramSemWifiDisplay); }
  
  public static String getStringWithArg(Context paramContext, int paramInt1, int paramInt2) { return paramContext.getString(paramInt1, new Object[] { paramContext.getString(paramInt2) }); }
  
  /**
   * 0 is PackageManager.PERMISSION_GRANTED.
   */
  public static boolean hasPermission(Context paramContext, String paramString) { return (paramContext.checkSelfPermission(paramString) == 0); }
  
  /**
   * "null" for no bundle, "{}" when empty, otherwise "{k1=v1, k2=v2}". A bundle holding itself
   * prints "(this Bundle)" instead of recursing.
   */
  public static String bundleToString(Bundle paramBundle) {
    if (paramBundle == null)
      return "null"; 
    Iterator<String> iterator = paramBundle.keySet().iterator();
    if (!iterator.hasNext())
      return "{}"; 
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append('{');
    while (true) {
      String str = iterator.next();
      Object object = paramBundle.get(str);
      stringBuilder.append(str);
      stringBuilder.append('=');
      stringBuilder.append((object == paramBundle) ? "(this Bundle)" : object);
      if (!iterator.hasNext())
        return stringBuilder.append('}').toString(); 
      stringBuilder.append(',');
      stringBuilder.append(' ');
    } 
  }
  
  public static void openAppSettings(Context paramContext) {
    try {
      Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.addFlags(337641472);
      intent.setData(Uri.fromParts("package", paramContext.getPackageName(), null));
      Bundle bundle = new Bundle();
      bundle.putString(":settings:fragment_args_key", "permission_settings");
      intent.putExtra(":settings:show_fragment_args", bundle);
      paramContext.startActivity(intent);
    } catch (ActivityNotFoundException activityNotFoundException) {
    
    } 
    // The toast is shown whether or not settings opened; a missing settings activity is ignored.
    showToastResId(paramContext, R.string.dex_toast_allow_permission_in_settings);
  }
  
  public static Intent createPackageIntent(String paramString) { return (new Intent(paramString)).setPackage("android"); }
  
  /**
   * True only when new DeX is supported and the "new_dex" setting is 1; a missing setting counts
   * as 0.
   */
  public static boolean isNewDexEnabled(Context paramContext) { return !(!DexFeatures.newDexSupported || Settings.System.getInt(paramContext.getContentResolver(), "new_dex", 0) != 1); }
  
  public static void runOnMainThread(Handler paramHandler, Runnable paramRunnable) {
    // Already on the handler's thread, the runnable finishes before this returns; otherwise it is
    // queued and runs later.
    if (Looper.myLooper() == paramHandler.getLooper()) {
      paramRunnable.run();
    } else {
      paramHandler.post(paramRunnable);
    } 
  }
  
  /**
   * Keeps input order; empty when everything is granted.
   */
  public static String[] filterUngrantedPermissions(Context paramContext, String... paramVarArgs) { return (String[])Arrays.<String>stream(paramVarArgs).filter(paramString -> !hasPermission(paramContext, paramString)).toArray(paramInt -> new String[paramInt]); }
  
  public static void showToastResId(Context paramContext, int paramInt) { showToast(paramContext, paramContext.getString(paramInt)); }
  
  /**
   * For a context not tied to a display, getDisplay throws; display 0 is then used as the default
   * display.
   */
  public static Display getDefaultDisplay(Context paramContext) {
    try {
      return paramContext.getDisplay();
    } catch (UnsupportedOperationException unsupportedOperationException) {
      return ((DisplayManager)paramContext.getSystemService(DisplayManager.class)).getDisplay(0);
    } 
  }
  
  public static AlertDialog buildAlertDialog(Context paramContext, CharSequence paramCharSequence, String paramString, int paramInt1, DialogInterface.OnClickListener paramOnClickListener1, int paramInt2, DialogInterface.OnClickListener paramOnClickListener2, DialogInterface.OnDismissListener paramOnDismissListener) {
    // The dialog window type below must match the type this window context was created with.
    paramContext = paramContext.createDisplayContext(getDefaultDisplay(paramContext)).createWindowContext(2009, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(paramContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
    // The title is set only when given; message, buttons and dismiss listener are always set.
    if (paramCharSequence != null)
      builder.setTitle(paramCharSequence); 
    builder.setMessage(paramString).setPositiveButton(paramInt1, paramOnClickListener1).setNegativeButton(paramInt2, paramOnClickListener2).setOnDismissListener(paramOnDismissListener);
    AlertDialog alertDialog = builder.create();
    Window window = alertDialog.getWindow();
    if (window != null) {
      window.setType(2009);
      window.addFlags(2097152);
    } 
    return alertDialog;
  }
  
  public static Drawable loadWallpaper(Context paramContext, String paramString) {
    // Tries the wallpaper resource package, then the framework package; null if neither has the
    // drawable.
    Drawable drawable = loadDrawableFromPackage(paramContext, paramString, "com.samsung.android.wallpaper.res");
    if (drawable == null)
      drawable = loadDrawableFromPackage(paramContext, paramString, "android"); 
    return drawable;
  }
  
  public static int getWifiDisplayIcon(SemWifiDisplay paramSemWifiDisplay) {
    try {
      // Both reflective getters log and return -1 when the lookup fails.
      return ((Integer)Reflect.on(paramSemWifiDisplay).call("getDeviceIcon").get()).intValue();
    } catch (ReflectException reflectException) {
      DmsLog.errorWithThrowable("[DMS_UI]Utils", "Exception occurred using reflection", reflectException);
      return -1;
    } 
  }
  
  public static int getWifiDisplayType(SemWifiDisplay paramSemWifiDisplay) {
    try {
      return ((Integer)Reflect.on(paramSemWifiDisplay).call("getDeviceType").get()).intValue();
    } catch (ReflectException reflectException) {
      DmsLog.errorWithThrowable("[DMS_UI]Utils", "Exception occurred using reflection", reflectException);
      return -1;
    } 
  }
  
  /**
   * Each vararg is a string resource ID, resolved before formatting; the first configured locale
   * drives the format.
   */
  public static String formatLocalized(Context paramContext, int paramInt, int... paramVarArgs) {
    String str = paramContext.getString(paramInt);
    Object[] arrayOfObject = Arrays.stream(paramVarArgs).mapToObj(resId -> paramContext.getString(resId)).toArray();
    return String.format(paramContext.getResources().getConfiguration().getLocales().get(0), str, arrayOfObject);
  }
  
  /**
   * Local time to the millisecond with no zone, always 23 characters.
   */
  public static String currentTimestamp() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")); }
  
  /**
   * Always throws. A dead remote object becomes a DeadSystemException wrapped in a
   * RuntimeException; any other failure is wrapped directly.
   */
  public static void rethrowAsRuntime(RemoteException paramRemoteException) {
    if (paramRemoteException instanceof DeadObjectException)
      throw new RuntimeException(new DeadSystemException()); 
    throw new RuntimeException(paramRemoteException);
  }
  
  public static void showToast(Context paramContext, String paramString) {
    // Null or empty text shows nothing.
    if (TextUtils.isEmpty(paramString))
      return; 
    // 1 is Toast.LENGTH_LONG.
    Toast.makeText(paramContext, paramString, 1).show();
  }
  
  public static <T> void ifPresentOrElse(Optional<T> paramOptional, Consumer<? super T> paramConsumer, Runnable paramRunnable) {
    // A null Optional runs neither branch.
    if (paramOptional != null)
      if (paramOptional.isPresent()) {
        paramOptional.ifPresent(paramConsumer);
      } else {
        paramRunnable.run();
      }  
  }
  
  public static Drawable loadDrawableFromPackage(Context paramContext, String paramString1, String paramString2) {
    try {
      Resources resources = paramContext.createPackageContext(paramString2, 0).getResources();
      // An unknown name gives ID 0, so getDrawable throws Resources.NotFoundException, which is
      // caught and turned into null.
      return resources.getDrawable(resources.getIdentifier(paramString1, "drawable", paramString2), null);
    } catch (PackageManager.NameNotFoundException | Resources.NotFoundException | SecurityException exception) {
      DmsLog.errorWithThrowable("[DMS_UI]Utils", "Failed to get drawable from package", exception);
      return null;
    } 
  }
  
  public static Drawable getWallpaperDrawable(Context paramContext) {
    // The second variant is picked only when both flags are set. The fallback below may still be
    // null.
    String str = (DexFeatures.isAtt && DexFeatures.isBeyondX) ? "dex_wallpaper_2" : "dex_wallpaper_1";
    Drawable drawable = loadWallpaper(paramContext, str);
    return (drawable == null) ? loadWallpaper(paramContext, "default_wallpaper") : drawable;
  }
  
  public static <T> T awaitResult(Callable<T> paramCallable) { return (T)Single.fromCallable(paramCallable).subscribeOn(Schedulers.io()).blockingGet(); }
  
  public static void sendDesktopModeUpdate(Context paramContext, boolean paramBoolean, String paramString, int paramInt) {
    // Limited to the "android" package, so only the system receives this broadcast.
    Intent intent = (new Intent(RefDesktopModeUiConstants.ACTION_DESKTOP_MODE_UPDATE_REQUEST)).putExtra(RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_SOURCE, paramInt).setPackage("android");
    // When new DeX is supported, a null mode string throws NullPointerException; any mode other
    // than exactly "new" uses the regular state extra.
    if (DexFeatures.newDexSupported && paramString.equals("new")) {
      intent.putExtra(RefDesktopModeUiConstants.EXTRA_NEW_DEX_MODE_STATE, paramBoolean ? RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE_ENABLED : RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE_DISABLED);
    } else {
      intent.putExtra(RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE, paramBoolean ? RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE_ENABLED : RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE_DISABLED);
    } 
    paramContext.sendBroadcast(intent);
  }
}
