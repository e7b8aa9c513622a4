/*
 * Turns each incoming Firebase message into a TopPushMessage and passes it to the listener held in
 * FcmPushManager's static field. Whether the message has a notification part decides both how it
 * is built and which callback gets it. Every message is logged first; with no listener set it is
 * then dropped.
 */
package com.ixnotia.toppush.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnotia.toppush.core.PushListener;
import com.ixnotia.toppush.core.TopPushMessage;

import org.json.JSONObject;

/**
 * The Google channel's receiver: hands each message to FcmPushManager's listener, a notification as
 * arrived, a data-only message as pass-through with the data as its content.
 */
public class FcmMessageService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // E.g. data {title=Notice, room=101} gives title Notice and, as content, the whole map in
        // JSON, title included.
        TopPushMessage message = notification != null
                ? new TopPushMessage(notification.getTitle(), notification.getBody())
                : new TopPushMessage(remoteMessage.getData().get("title"), new JSONObject(remoteMessage.getData()).toString());
        Log.e("devtest", "FcmMessageService " + message.getTitle() + "  content:" + message.getContent());
        // Read anew for each message, so a listener set later still gets the messages that follow.
        PushListener listener = FcmPushManager.pushListener;
        if (listener == null) {
            return;
        }
        if (notification != null) {
            listener.onNotificationMessageArrived(message);
        } else {
            listener.onReceivePassThroughMessage(message);
        }
    }
}
