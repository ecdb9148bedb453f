/*
 * Decides whether any of a fixed set of device connectivity conditions currently blocks the
 * caller. It checks them in the enum's declaration order and stops at the first that holds. Each
 * BlockType pairs a predicate over the Context with a supplier of the user-facing message;
 * checkBlocked runs the predicate, logs a warning when it is true and can show that message as a
 * toast through DexUtils. isAnyBlocked answers yes or no and may toast, while getFirstBlocked
 * never toasts and returns the matching constant, falling back to the NOT_BLOCKED sentinel.
 */
package desktop;

import android.content.Context;

import com.sec.android.desktopmode.uiservice.R;

import java.util.function.Function;

public class ConnectivityBlocker {
  /**
   * Returns at the first blocked type, so each call logs at most one warning and shows at most one
   * toast, and later types are not evaluated.
   */
  public static boolean isAnyBlocked(Context context, boolean showToast) {
    BlockType[] types = BlockType.values();
    int i = types.length;
    byte b = 0;
    while (b < i) {
      if (types[b].checkBlocked(context, showToast))
        return true; 
      b++;
    } 
    return false;
  }
  
  public static BlockType getFirstBlocked(Context context) {
    // NOT_BLOCKED is declared last and its predicate always yields false, so it is only ever
    // returned by the fallback below.
    for (BlockType blockType : BlockType.values()) {
      if (blockType.isBlocked(context))
        return blockType; 
    } 
    return BlockType.NOT_BLOCKED;
  }
  
  public enum BlockType {
    /**
     * Declaration order is the check order: if the SMART_VIEW and HOTSPOT predicates both hold,
     * SMART_VIEW is reported.
     */
    SMART_VIEW(DeviceState::isCastingActive, context -> getSmartViewMessage(context)),
    DEX_FOR_PC_WIRED(DeviceState::isDexOnPcOnly, context -> getUsbCableMessage(context)),
    HDMI(DeviceState::hasWifiDisplay, context -> getHdmiCableMessage(context)),
    HOTSPOT(DeviceState::isHotspotEnabled, context -> getHotspotMessage(context)),
    LINK_TO_WINDOWS(DeviceState::isYourPhoneConnected, context -> getLinkToWindowsMessage(context)),
    WIFI_DIRECT(DeviceState::isWifiDirectOnly, context -> getWifiDirectMessage(context)),
    NOT_BLOCKED(context -> isNeverBlocked(context), context -> getNotBlockedMessage(context));
    
    public final Function<Context, Boolean> blockChecker;
    
    public final Function<Context, String> messageProvider;
    
    BlockType(Function<Context, Boolean> blockChecker, Function<Context, String> messageProvider) {
      this.blockChecker = blockChecker;
      this.messageProvider = messageProvider;
    }
    
    public static String getSmartViewMessage(Context context) { return DexUtils.getStringWithArg(context, R.string.dex_toast_cant_use_while_using_smart_view, R.string.samsung_dex); }
    
    public static String getUsbCableMessage(Context context) { return context.getString(R.string.dex_toast_disconnect_usb_cable); }
    
    public static String getHdmiCableMessage(Context context) { return context.getString(R.string.dex_toast_disconnect_hdmi_cable); }
    
    /**
     * An empty message makes DexUtils.showToast return without showing anything, so HOTSPOT and
     * WIFI_DIRECT blocks are logged but never toasted.
     */
    public static String getHotspotMessage(Context context) { return ""; }
    
    public static String getLinkToWindowsMessage(Context context) { return DexUtils.formatLocalized(context, R.string.dex_link_to_windows_toast_title, R.string.dex_link_to_windows, R.string.samsung_dex); }
    
    public static String getWifiDirectMessage(Context context) { return ""; }
    
    /**
     * Returns a boxed Boolean to fit the Function<Context, Boolean> slot; checkBlocked unboxes it.
     */
    public static Boolean isNeverBlocked(Context context) { return Boolean.FALSE; }
    
    public static String getNotBlockedMessage(Context context) { return ""; }
    
    public String getMessage(Context context) { return this.messageProvider.apply(context); }
    
    public boolean checkBlocked(Context context, boolean showToast) {
      // Unboxing here throws NullPointerException if a predicate returns null.
      boolean blocked = this.blockChecker.apply(context);
      if (blocked) {
        // The reason is the constant's name, since toString returns name().
        DmsLog.warn("[DMS_UI]ConnectivityBlocker", "isBlocked(), blocked=true, reason=" + this);
        if (showToast)
          DexUtils.showToast(context, getMessage(context)); 
      } 
      return blocked;
    }
    
    public boolean isBlocked(Context context) { return checkBlocked(context, false); }
    
    @Override
    public String toString() { return name(); }
  }
}
