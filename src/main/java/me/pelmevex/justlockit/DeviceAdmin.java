/*
 * Static helpers around the device policy service that register this app as a device
 * administrator, check that status, lock the screen and remove the registration. Every call builds
 * its admin ComponentName through one lazily cached instance. Until the user has granted admin
 * rights through requestAdmin, lockScreen does nothing and returns false.
 */
package me.pelmevex.justlockit;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class DeviceAdmin {
    /**
     * Created on first use, shared by all methods and never reset.
     */
    private static ComponentName adminComponent;

    public static void requestAdmin(Activity activity) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                getAdminComponent(activity));
        // The app name serves as the explanation text on the system's activation screen.
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                activity.getApplicationContext().getString(R.string.app_name));
        // A failed launch, such as no activity handling the intent, is only logged.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean lockScreen(Context context) {
        DevicePolicyManager manager = getPolicyManager(context);
        // lockNow throws a SecurityException without an active admin, so the check comes first and
        // false tells the caller nothing happened.
        if (manager != null && manager.isAdminActive(getAdminComponent(context))) {
            manager.lockNow();
            return true;
        }
        return false;
    }

    public static boolean isAdminActive(Context context) {
        DevicePolicyManager manager = getPolicyManager(context);
        if (manager != null) {
            return manager.isAdminActive(getAdminComponent(context));
        }
        return false;
    }

    public static void removeAdmin(Context context) {
        // Any exception here, including one from a null policy manager, is caught and only logged.
        try {
            getPolicyManager(context).removeActiveAdmin(getAdminComponent(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static DevicePolicyManager getPolicyManager(Context context){
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private static ComponentName getAdminComponent(Context context) {
        // Only the application context is kept, so the first caller's context yields the same
        // component as any other caller would.
        if (DeviceAdmin.adminComponent == null) {
            DeviceAdmin.adminComponent = new ComponentName(context.getApplicationContext(), AR.class);
        }
        return DeviceAdmin.adminComponent;
    }
}
