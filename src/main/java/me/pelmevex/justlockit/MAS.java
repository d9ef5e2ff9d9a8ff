/*
 * Accessibility service used as the lock method on Android P and later. A static volatile
 * reference tracks whether the system has bound the service. lockScreen uses it to perform the
 * global lock-screen action. If the service is not bound, lockScreen first adds it to the secure
 * list of enabled services, which needs WRITE_SECURE_SETTINGS, and waits briefly for the bind.
 */
package me.pelmevex.justlockit;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

public class MAS extends AccessibilityService {
    /**
     * Set on connect and cleared on unbind; volatile because other threads read it while the
     * system changes it on the main thread.
     */
    private static volatile MAS instance;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }

    public static boolean setServiceEnabled(Context context, boolean enabled) {
        // Component name in the "package/class" form used by the enabled-services setting, whose
        // entries are separated by colons.
        String srv = context.getPackageName() + "/" + context.getPackageName() + ".MAS";
        try {
            String enabled_services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (enabled) {
                // Already listed, so nothing is written.
                if (enabled_services != null && enabled_services.contains(srv)) {
                    return true;
                }
                enabled_services = (enabled_services == null ? "" : enabled_services + ":") + srv;
            } else {
                enabled_services = enabled_services.replace(srv, "");
            }
            // Writing needs WRITE_SECURE_SETTINGS; a SecurityException or any other exception is
            // caught and returns false.
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, enabled_services);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isConnected() {
        return instance != null;
    }

    public static boolean lockScreen(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Up to 6 polls of 50 ms, so the calling thread blocks for about 300 ms at most while
            // waiting for the bind.
            final int count = 6;
            int i = 0;
            if (instance == null) {
                setServiceEnabled(context, true);
                while (i < count) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (instance != null)
                        break;
                    i++;
                }
            }
            // Read once: the service may be unbound on the main thread at any time.
            MAS service = instance;
            if (service == null)
                return false;
            service.performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
            return true;
        }
        // Below P the global lock-screen action isn't available, so this method never locks there.
        return false;
    }

    public static void openAccessibilitySettings(Activity activity) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
