/*
 * DMVPhoneModel.setLogSwitch sets the public flag, and d drops every message while it is false,
 * its default.
 */
package com.veltebex.vphone.http;

import android.util.Log;

/**
 * The SDK's debug log: writes only while the SDK's log switch is on.
 */
public class LogUtil {
    public static boolean logSwitch = false;

    public static void d(String tag, String msg) {
        if (logSwitch) {
            Log.d(tag, msg);
        }
    }
}
