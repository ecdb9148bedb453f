/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.view;

public interface WindowManager {
    class LayoutParams {
        public static final int EXTENSION_FLAG_DEX_TOUCH_PAD_WINDOW = 0x00000100;
        public static final int EXTENSION_FLAG_DEX_TOUCH_PAD_FLAG_ABS_COORDINATE = 0x00000200;
        public int semExtensionFlags;

        public void semAddExtensionFlags(int flags) {
            semExtensionFlags |= flags;
        }
    }
}
