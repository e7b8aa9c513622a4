/*
 * Groups the SDK's callback types: DMCallback gets 0 with a null exception on success, otherwise
 * the platform's code with a DMException carrying its msg.
 */
package com.veltebex.vphone.inter;

import com.ixnotia.toppush.core.PushListener;
import com.veltebex.vphone.exception.DMException;

/**
 * The SDK's callbacks.
 */
public interface DMModelCallBack {
    interface DMCallback {
        void setResult(int errorCode, DMException e);
    }

    /** Push events: the channel's token, and the channel's messages. */
    interface DMPushListener extends PushListener {
        void onReceiveCID(String pushType, String cid);
    }
}
