/*
 * Maps the three lock types (0 device admin, 1 root, 2 accessibility service) to a readiness check
 * and to the call that actually locks the screen. Any other type is never ready and never locks.
 */
package me.pelmevex.justlockit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;

public class PermissionHelper {
    // returns -1 if the lock type is available, otherwise the type itself
    public static int checkPermission2(Context context, int type) {
        boolean result;
        switch (type) {
            case 0:
                result = DeviceAdmin.isAdminActive(context);
                break;
            case 1:
                result = RootUtils.hasSuBinary();
                break;
            case 2:
                // Type 2 also counts as ready when WRITE_SECURE_SETTINGS is granted, since
                // MAS.lockScreen can then enable the service itself.
                result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (MAS.isConnected()
                        || context.getPackageManager().checkPermission(Manifest.permission.WRITE_SECURE_SETTINGS, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
                break;
            default:
                result = false;
        }
        return result ? -1 : type;
    }

    /**
     * Despite its name this performs the lock for the type and reports success; an IOException
     * from the root path, or an unknown type, gives false.
     */
    public static boolean requestPermission(Context context, int type) {
        switch (type) {
            case 0: {
                return DeviceAdmin.lockScreen(context);
            }
            case 1: {
                try {
                    return RootUtils.sendPowerKey();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                return MAS.lockScreen(context);
            }
        }
        return false;
    }
}
