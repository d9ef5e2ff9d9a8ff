/*
 * Locks the screen on a rooted device by opening a su shell and sending it the power key event.
 * hasSuBinary checks only two paths for the binary, and sendPowerKey starts nothing unless one of
 * them exists.
 */
package me.pelmevex.justlockit;

import android.view.KeyEvent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public class RootUtils {

    public static boolean sendPowerKey() throws IOException {
        // True means the commands were written and su has exited, not that the key event ran.
        if (hasSuBinary()) {
            // If su cannot be started, exec throws an IOException, which reaches the caller.
            Process proc = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(proc.getOutputStream());
            try {
                // The key code is written as its integer value.
                os.writeBytes("input keyevent " + KeyEvent.KEYCODE_POWER + "\n");
                os.flush();
                // exit ends the shell so that waitFor can return.
                os.writeBytes("exit\n");
                os.flush();
                proc.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs even after an interrupt, and the method still returns true.
                os.close();
                proc.destroy();
            }
            return true;
        }
        return false;
    }

    public static boolean hasSuBinary() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }
}
