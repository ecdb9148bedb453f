/*
 * Stateless static helpers used across the desktop-mode UI: permission checks, toasts and dialogs,
 * strings built from resources, wallpaper and drawable lookup in other packages, Wi-Fi display
 * properties read by reflection, and the broadcast that requests a desktop-mode state change from
 * the "android" package. Several helpers build on each other: showToastResId and openAppSettings
 * go through showToast, loadWallpaper through loadDrawableFromPackage, and getWifiDisplayCode
 * combines the two reflective getters. Reflection and package lookup failures are logged and
 * turned into -1 or null instead of being thrown.
 */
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
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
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
  public static String truncateUtf8(String text, int maxBytes) {
    // The wrapped buffer's position advances as the encoder consumes characters, which is what
    // flip relies on below.
    CharBuffer charBuffer = CharBuffer.wrap(text);
    // The encoder writes into exactly maxBytes and reports overflow when the next character no
    // longer fits; flip then turns the consumed characters into the result. Example: "héllo" with
    // maxBytes 3 encodes h (1 byte) and é (2 bytes), overflows on the first l and returns "hé";
    // when everything fits, the original string is returned.
    return StandardCharsets.UTF_8.newEncoder().encode(charBuffer, ByteBuffer.allocate(maxBytes), true).isOverflow() ? ((Buffer)charBuffer).flip().toString() : text;
  }
  
  public static boolean isDexConnected(SemDesktopModeState state) {
    // A null state counts as not connected; only the enabled values 3 and 4 count as connected.
    return (state != null && (state.enabled == 4 || state.enabled == 3));
  }
  
  public static void setLinkText(TextView textView, String linkText, String text, URLSpan span) {
    // Only the first occurrence of linkText gets the span; when it is absent the plain text is
    // still set, without a link.
    int start = text.indexOf(linkText);
    SpannableString spannableString = new SpannableString(text);
    if (start != -1)
      spannableString.setSpan(span, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
    textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    // Without LinkMovementMethod, taps on the URLSpan would not be delivered.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
  }
  
  public static boolean hasRevokedPermission(Context context, String[] permissions) {
    PackageManager packageManager = context.getPackageManager();
    // Without a PackageManager nothing can be checked, so no revocation is reported.
    if (packageManager == null)
      return false; 
    for (String permission : permissions) {
      // Stops at the first permission the user revoked; an empty array yields false.
      if (SemApi.isPermissionRevokedByUser(packageManager, permission, context.getPackageName()))
        return true; 
    } 
    return false;
  }
  
  public static String describeDisplayState(int state) {
    switch (state) {
      case 0:
        return "DISPLAY_STATE_NOT_CONNECTED";
      case 1:
        return "DISPLAY_STATE_CONNECTING";
      case 2:
        return "DISPLAY_STATE_CONNECTED";
      case 3:
        return "DISPLAY_STATE_DISCONNECTING";
    } 
    // Values outside 0 to 3 get a readable fallback, e.g. 7 gives "Unknown state=7".
    return "Unknown state=" + state;
  }
  
  /**
   * True when no permission is missing, so an empty argument list yields true.
   */
  public static boolean hasAllPermissions(Context context, String... permissions) { return !Arrays.stream(permissions).anyMatch(permission -> !hasPermission(context, permission)); }
  
  // Device type in the upper bits, device icon in the lowest byte.
  public static int getWifiDisplayCode(SemWifiDisplay display) { return (getWifiDisplayType(display) << 8) + getWifiDisplayIcon(display); }
  
  /**
   * Resolves argResId to its string first and passes it as the single format argument of resId.
   */
  public static String getStringWithArg(Context context, int resId, int argResId) { return context.getString(resId, context.getString(argResId)); }
  
  public static boolean hasPermission(Context context, String permission) { return (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED); }
  
  public static String bundleToString(Bundle bundle) {
    // Null and empty bundles get fixed renderings, because the loop below calls next() before
    // checking hasNext().
    if (bundle == null)
      return "null"; 
    Iterator<String> iterator = bundle.keySet().iterator();
    if (!iterator.hasNext())
      return "{}"; 
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append('{');
    while (true) {
      String key = iterator.next();
      Object value = bundle.get(key);
      stringBuilder.append(key);
      stringBuilder.append('=');
      // A bundle that contains itself is printed as a marker instead of being appended as an
      // object; keys a=1 and b="x" render as "{a=1, b=x}", in key-set order.
      stringBuilder.append((value == bundle) ? "(this Bundle)" : value);
      if (!iterator.hasNext())
        return stringBuilder.append('}').toString(); 
      stringBuilder.append(',');
      stringBuilder.append(' ');
    } 
  }
  
  public static void openAppSettings(Context context) {
    try {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.addFlags(337641472);
      intent.setData(Uri.fromParts("package", context.getPackageName(), null));
      Bundle bundle = new Bundle();
      bundle.putString(":settings:fragment_args_key", "permission_settings");
      intent.putExtra(":settings:show_fragment_args", bundle);
      context.startActivity(intent);
    } catch (ActivityNotFoundException activityNotFoundException) {
    
    } 
    // The toast runs whether or not the settings activity was found, because
    // ActivityNotFoundException is caught and ignored.
    showToastResId(context, R.string.dex_toast_allow_permission_in_settings);
  }
  
  public static Intent createPackageIntent(String action) { return (new Intent(action)).setPackage("android"); }
  
  /**
   * True only when DexFeatures.newDexSupported is set and the "new_dex" system setting equals 1; a
   * missing setting reads as 0.
   */
  public static boolean isNewDexEnabled(Context context) { return !(!DexFeatures.newDexSupported || Settings.System.getInt(context.getContentResolver(), "new_dex", 0) != 1); }
  
  public static void runOnMainThread(Handler handler, Runnable runnable) {
    // On the handler's own looper thread the runnable runs synchronously; from any other thread it
    // is posted and the call returns at once.
    if (Looper.myLooper() == handler.getLooper()) {
      runnable.run();
    } else {
      handler.post(runnable);
    } 
  }
  
  public static String[] filterUngrantedPermissions(Context context, String... permissions) { return Arrays.stream(permissions).filter(permission -> !hasPermission(context, permission)).toArray(String[]::new); }
  
  public static void showToastResId(Context context, int resId) { showToast(context, context.getString(resId)); }
  
  public static Display getDefaultDisplay(Context context) {
    try {
      // Context.getDisplay throws UnsupportedOperationException for contexts not tied to a
      // display; the default display from DisplayManager is used then.
      return context.getDisplay();
    } catch (UnsupportedOperationException unsupportedOperationException) {
      return context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
    } 
  }
  
  public static AlertDialog buildAlertDialog(Context context, CharSequence title, String message, int positiveTextId, DialogInterface.OnClickListener positiveListener, int negativeTextId, DialogInterface.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener) {
    // The dialog is built on a TYPE_KEYGUARD_DIALOG window context for the resolved display,
    // matching the window type set below.
    context = context.createDisplayContext(getDefaultDisplay(context)).createWindowContext(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
    // A null title leaves the dialog without a title.
    if (title != null)
      builder.setTitle(title); 
    builder.setMessage(message).setPositiveButton(positiveTextId, positiveListener).setNegativeButton(negativeTextId, negativeListener).setOnDismissListener(dismissListener);
    AlertDialog alertDialog = builder.create();
    Window window = alertDialog.getWindow();
    if (window != null) {
      // Type and FLAG_TURN_SCREEN_ON are set before returning, so callers only need to call
      // show().
      window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
      window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    } 
    return alertDialog;
  }
  
  public static Drawable loadWallpaper(Context context, String name) {
    // The wallpaper resource package is tried first and the framework package "android" second;
    // null means neither has a drawable of that name.
    Drawable drawable = loadDrawableFromPackage(context, name, "com.samsung.android.wallpaper.res");
    if (drawable == null)
      drawable = loadDrawableFromPackage(context, name, "android"); 
    return drawable;
  }
  
  public static int getWifiDisplayIcon(SemWifiDisplay display) {
    try {
      // Any ReflectException, such as a missing method, is logged and reported as -1.
      return Reflect.on(display).call("getDeviceIcon").get();
    } catch (ReflectException reflectException) {
      DmsLog.errorWithThrowable("[DMS_UI]Utils", "Exception occurred using reflection", reflectException);
      return -1;
    } 
  }
  
  public static int getWifiDisplayType(SemWifiDisplay display) {
    try {
      return Reflect.on(display).call("getDeviceType").get();
    } catch (ReflectException reflectException) {
      DmsLog.errorWithThrowable("[DMS_UI]Utils", "Exception occurred using reflection", reflectException);
      return -1;
    } 
  }
  
  public static String formatLocalized(Context context, int formatResId, int... argResIds) {
    String format = context.getString(formatResId);
    // Argument ids are resolved in order, so formatLocalized(ctx, f, a, b) fills the first
    // placeholder with a's text and the second with b's.
    Object[] args = Arrays.stream(argResIds).mapToObj(resId -> context.getString(resId)).toArray();
    // Formats with the first locale of the current configuration rather than the JVM default
    // locale.
    return String.format(context.getResources().getConfiguration().getLocales().get(0), format, args);
  }
  
  /**
   * Local wall-clock time with millisecond precision.
   */
  public static String currentTimestamp() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")); }
  
  public static void rethrowAsRuntime(RemoteException e) {
    // A DeadObjectException is replaced by a new DeadSystemException wrapped in a
    // RuntimeException, without the original as cause; any other RemoteException becomes the cause
    // directly. The method never returns normally.
    if (e instanceof DeadObjectException)
      throw new RuntimeException(new DeadSystemException()); 
    throw new RuntimeException(e);
  }
  
  public static void showToast(Context context, String text) {
    // Null or empty text shows nothing, which is why empty BlockType messages stay silent.
    if (TextUtils.isEmpty(text))
      return; 
    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
  }
  
  public static <T> void ifPresentOrElse(Optional<T> optional, Consumer<? super T> action, Runnable emptyAction) {
    // A null Optional runs neither action.
    if (optional != null)
      if (optional.isPresent()) {
        optional.ifPresent(action);
      } else {
        emptyAction.run();
      }  
  }
  
  public static Drawable loadDrawableFromPackage(Context context, String name, String packageName) {
    try {
      Resources resources = context.createPackageContext(packageName, 0).getResources();
      // getIdentifier returns 0 for an unknown name and getDrawable(0) then throws
      // Resources.NotFoundException, which the catch turns into null, as it does for a package
      // that is not installed.
      return resources.getDrawable(resources.getIdentifier(name, "drawable", packageName), null);
    } catch (PackageManager.NameNotFoundException | Resources.NotFoundException | SecurityException exception) {
      DmsLog.errorWithThrowable("[DMS_UI]Utils", "Failed to get drawable from package", exception);
      return null;
    } 
  }
  
  public static Drawable getWallpaperDrawable(Context context) {
    // "dex_wallpaper_2" is used only when both DexFeatures.isAtt and DexFeatures.isBeyondX are
    // set.
    String name = (DexFeatures.isAtt && DexFeatures.isBeyondX) ? "dex_wallpaper_2" : "dex_wallpaper_1";
    Drawable drawable = loadWallpaper(context, name);
    // If neither package has the chosen name, "default_wallpaper" is tried through the same two
    // packages; null results if that fails too.
    return (drawable == null) ? loadWallpaper(context, "default_wallpaper") : drawable;
  }
  
  /**
   * Runs the callable on RxJava's io scheduler and blocks the calling thread until it finishes; a
   * failure is rethrown here by blockingGet.
   */
  public static <T> T awaitResult(Callable<T> callable) { return Single.fromCallable(callable).subscribeOn(Schedulers.io()).blockingGet(); }
  
  public static void sendDesktopModeUpdate(Context context, boolean enabled, String mode, int source) {
    Intent intent = (new Intent(RefDesktopModeUiConstants.ACTION_DESKTOP_MODE_UPDATE_REQUEST)).putExtra(RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_SOURCE, source).setPackage("android");
    // mode is only compared when DexFeatures.newDexSupported is set, so a null mode throws only
    // then; "new" selects the new-mode extra and anything else the regular one, both carrying the
    // same enabled or disabled value.
    if (DexFeatures.newDexSupported && mode.equals("new")) {
      intent.putExtra(RefDesktopModeUiConstants.EXTRA_NEW_DEX_MODE_STATE, enabled ? RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE_ENABLED : RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE_DISABLED);
    } else {
      intent.putExtra(RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE, enabled ? RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE_ENABLED : RefDesktopModeUiConstants.EXTRA_DESKTOP_MODE_STATE_DISABLED);
    } 
    context.sendBroadcast(intent);
  }
}
