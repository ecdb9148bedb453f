/*
 * Stand-in for the vendor device platform (see README): not the vendor's code. Under Robolectric
 * it gives the app the platform members it calls, with state from the run.
 */
package android.content.pm;

import android.os.Process;
import android.os.UserHandle;

public abstract class PackageManager {
    public static final int FLAG_PERMISSION_USER_FIXED = 2;

    public abstract int getPermissionFlags(String permission, String packageName, UserHandle user);

    /** Whether the user revoked the permission and asked not to be asked again. */
    public boolean semIsPermissionRevokedByUserFixed(String permission, String packageName) {
        return (getPermissionFlags(permission, packageName, Process.myUserHandle()) & FLAG_PERMISSION_USER_FIXED) != 0;
    }
}
