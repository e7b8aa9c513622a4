/*
 * Contract for one push channel; operations that need Android services take a Context argument at
 * each call.
 */
package com.ixnotia.toppush.core;

import android.content.Context;

/**
 * One push channel.
 */
public interface PushManager {
    String getChannelName();

    void registerToken(Context context);

    void setAlias(Context context, String alias);

    void setPushListener(PushListener listener);

    void onStop(Context context);
}
