/*
 * Singleton that joins the push token with the login: uploadToken needs both a kept token and a
 * stored access token, and both updateToken and a successful login call it, so whichever comes
 * second sends the upload. Channel and token are written and read under the instance lock, and
 * listeners sit in a copy-on-write list so one can be added while a token is being announced.
 */
package com.veltebex.vphone.inter;

import android.content.Context;
import android.text.TextUtils;

import com.veltebex.vphone.http.AppContext;
import com.veltebex.vphone.http.HttpHelper;
import com.veltebex.vphone.http.LogUtil;
import com.veltebex.vphone.http.SpUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the push channel's token, tells the push listeners and uploads it to the platform for the
 * logged-in account.
 */
public class PushTokenManager {
    private static final PushTokenManager INSTANCE = new PushTokenManager();
    private final List<DMModelCallBack.DMPushListener> listeners = new CopyOnWriteArrayList<>();
    private String channel;
    private String token;

    public static PushTokenManager getInstance() {
        return INSTANCE;
    }

    void addListener(DMModelCallBack.DMPushListener listener) {
        listeners.add(listener);
    }

    public void updateToken(String channel, String token) {
        synchronized (this) {
            this.channel = channel;
            this.token = token;
        }
        // Listeners are told outside the lock, and a listener added later is not told of a token
        // kept earlier.
        for (DMModelCallBack.DMPushListener listener : listeners) {
            listener.onReceiveCID(channel, token);
        }
        uploadToken();
    }

    /**
     * Uploads the kept token; nothing to do before a token has come or while logged out.
     */
    synchronized void uploadToken() {
        Context context = AppContext.getContext();
        String accessToken = SpUtils.getString("dm_access_token", context);
        if (token == null || TextUtils.isEmpty(accessToken)) {
            return;
        }
        String account = SpUtils.getString("dm_loginaccount", context);
        // Sent for the account name saved at login; the answer is only logged.
        HttpHelper.uploadBrandWithCallback(account, accessToken, channel, token,
                result -> LogUtil.d("PushTokenManager", "upload " + channel + " token: " + result));
    }
}
