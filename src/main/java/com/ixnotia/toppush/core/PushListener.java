/*
 * Three callbacks, one per kind of push event; DMModelCallBack.DMPushListener extends it with a
 * token callback.
 */
package com.ixnotia.toppush.core;

/**
 * Receives a push channel's messages.
 */
public interface PushListener {
    void onReceivePassThroughMessage(TopPushMessage topPushMessage);

    void onNotificationMessageClicked(TopPushMessage topPushMessage);

    void onNotificationMessageArrived(TopPushMessage topPushMessage);
}
