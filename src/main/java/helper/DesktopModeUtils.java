package helper;

import android.content.Context;

import desktop.DexUtils;

public class DesktopModeUtils {
    /** Asks the system to turn desktop mode on or off, in the new mode when that is enabled. */
    public static void requestDesktopMode(Context context, boolean enable, int source) {
        DexUtils.sendDesktopModeUpdate(context, enable, DexUtils.isNewDexEnabled(context) ? "new" : "", source);
    }
}
