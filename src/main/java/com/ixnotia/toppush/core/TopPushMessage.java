/*
 * Immutable title and content pair that FcmMessageService builds for the PushListener callbacks;
 * either part may be null when the message lacked it.
 */
package com.ixnotia.toppush.core;

/**
 * A push message as the channels hand it on.
 */
public class TopPushMessage {
    private final String title;
    private final String content;

    public TopPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
