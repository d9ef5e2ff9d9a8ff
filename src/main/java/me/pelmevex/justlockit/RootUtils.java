package me.pelmevex.justlockit;

import android.view.KeyEvent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public class RootUtils {

    public static boolean sendPowerKey() throws IOException {
        // True means the commands were written, not that the key event ran; the process is never
        // awaited.
        if (hasSuBinary()) {
            Process proc = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(proc.getOutputStream());
            os.writeBytes("input keyevent " + KeyEvent.KEYCODE_POWER + "\n");
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
            return true;
        }
        return false;
    }

    public static boolean hasSuBinary() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }
}
