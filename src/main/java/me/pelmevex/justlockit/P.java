/*
 * Loads the native library that LA's native methods a and b need.
 */
package me.pelmevex.justlockit;

import android.app.Application;

public class P extends Application {
    static {
        System.loadLibrary("native-lib");
    }
}
