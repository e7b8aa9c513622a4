// Stand-in for the Bluetooth door SDK (a device's SDK, not available here). Its login answers at once:
// 0 when server, app id, app secret and account are all given, else PARAMS_ERROR.
package com.intelligoo.sdk;

import android.os.Bundle;
import android.text.TextUtils;

public class LibDevModel {
    public static final int PARAMS_ERROR = 48;

    public static void login(String server, String appId, String appSecret, String account,
                             LibInterface.ManagerCallback callback) {
        boolean given = !TextUtils.isEmpty(server) && !TextUtils.isEmpty(appId)
                && !TextUtils.isEmpty(appSecret) && !TextUtils.isEmpty(account);
        callback.setResult(given ? 0 : PARAMS_ERROR, new Bundle());
    }
}
