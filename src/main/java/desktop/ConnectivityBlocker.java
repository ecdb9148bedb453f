package desktop;

import android.content.Context;

import com.sec.android.desktopmode.uiservice.R;

import java.util.function.Function;

public class ConnectivityBlocker {
  public static boolean isAnyBlocked(Context paramContext, boolean paramBoolean) {
    // Types are checked in declaration order and the loop stops at the first blocked one, so at
    // most one toast is shown.
    BlockType[] arrayType = BlockType.values();
    int i = arrayType.length;
    byte b = 0;
    while (b < i) {
      if ((arrayType[b]).checkBlocked(paramContext, paramBoolean))
        return true; 
      b++;
    } 
    return false;
  }
  
  /**
   * Never shows a toast. NOT_BLOCKED is returned when nothing blocks, since its own check always
   * yields false.
   */
  public static BlockType getFirstBlocked(Context paramContext) {
    for (BlockType blockType : BlockType.values()) {
      if (blockType.isBlocked(paramContext))
        return blockType; 
    } 
    return BlockType.NOT_BLOCKED;
  }
  
  /**
   * Declaration order is the priority for both lookups; moving a constant changes which reason
   * wins when several apply.
   */
  public enum BlockType {
    SMART_VIEW(DeviceState::isCastingActive, paramContext -> getSmartViewMessage(paramContext)),
    DEX_FOR_PC_WIRED(DeviceState::isDexOnPcOnly, paramContext -> getUsbCableMessage(paramContext)),
    HDMI(DeviceState::hasWifiDisplay, paramContext -> getHdmiCableMessage(paramContext)),
    HOTSPOT(DeviceState::isHotspotEnabled, paramContext -> getHotspotMessage(paramContext)),
    LINK_TO_WINDOWS(DeviceState::isYourPhoneConnected, paramContext -> getLinkToWindowsMessage(paramContext)),
    WIFI_DIRECT(DeviceState::isWifiDirectOnly, paramContext -> getWifiDirectMessage(paramContext)),
    NOT_BLOCKED(paramContext -> isNeverBlocked(paramContext), paramContext -> getNotBlockedMessage(paramContext));
    
    public final Function<Context, Boolean> blockChecker;
    
    public final Function<Context, String> messageProvider;
    
    BlockType(Function<Context, Boolean> param1Function1, Function<Context, String> param1Function2) {
      this.blockChecker = param1Function1;
      this.messageProvider = param1Function2;
    }
    
    public static String getSmartViewMessage(Context param1Context) { return DexUtils.getStringWithArg(param1Context, R.string.dex_toast_cant_use_while_using_smart_view, R.string.samsung_dex); }
    
    public static String getUsbCableMessage(Context param1Context) { return param1Context.getString(R.string.dex_toast_disconnect_usb_cable); }
    
    public static String getHdmiCableMessage(Context param1Context) { return param1Context.getString(R.string.dex_toast_disconnect_hdmi_cable); }
    
    /**
     * HOTSPOT, WIFI_DIRECT and NOT_BLOCKED have empty messages, so showToast drops them and a
     * block by these types shows no toast.
     */
    public static String getHotspotMessage(Context param1Context) { return ""; }
    
    public static String getLinkToWindowsMessage(Context param1Context) { return DexUtils.formatLocalized(param1Context, R.string.dex_link_to_windows_toast_title, R.string.dex_link_to_windows, R.string.samsung_dex); }
    
    public static String getWifiDirectMessage(Context param1Context) { return ""; }
    
    public static Boolean isNeverBlocked(Context param1Context) { return Boolean.FALSE; }
    
    public static String getNotBlockedMessage(Context param1Context) { return ""; }
    
    public String getMessage(Context param1Context) { return (String)this.messageProvider.apply(param1Context); }
    
    /**
     * Every block is logged; a toast follows only when requested.
     */
    public boolean checkBlocked(Context param1Context, boolean param1Boolean) {
      boolean bool = ((Boolean)this.blockChecker.apply(param1Context)).booleanValue();
      if (bool) {
        DmsLog.warn("[DMS_UI]ConnectivityBlocker", "isBlocked(), blocked=true, reason=" + this);
        if (param1Boolean)
          DexUtils.showToast(param1Context, getMessage(param1Context)); 
      } 
      return bool;
    }
    
    public boolean isBlocked(Context param1Context) { return checkBlocked(param1Context, false); }
    
    @Override
    public String toString() { return name(); }
  }
}
