// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a pushed message, with its data and notification.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Built only through Builder, holding the recipient, an unmodifiable data copy and an optional
 * notification; the Firebase library's Builder has no notification setter, but this stub's
 * setNotification lets a test attach one.
 */
public class RemoteMessage {
    private final String mTo;
    private final Map<String, String> mData;
    private final Notification mNotification;

    private RemoteMessage(String to, Map<String, String> data, Notification notification) {
        mTo = to;
        mData = Collections.unmodifiableMap(data);
        mNotification = notification;
    }

    public String getTo() {
        return mTo;
    }

    public Map<String, String> getData() {
        return mData;
    }

    /** Null when the message carries only data. */
    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;
        private final String mClickAction;

        private Notification(String title, String body, String clickAction) {
            mTitle = title;
            mBody = body;
            mClickAction = clickAction;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }

        public String getClickAction() {
            return mClickAction;
        }
    }

    public static class Builder {
        private final String mTo;
        private final Map<String, String> mData = new HashMap<>();
        private Notification mNotification;

        public Builder(String to) {
            mTo = to;
        }

        public Builder setData(Map<String, String> data) {
            mData.clear();
            mData.putAll(data);
            return this;
        }

        public Builder setNotification(String title, String body, String clickAction) {
            mNotification = new Notification(title, body, clickAction);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(mTo, new HashMap<>(mData), mNotification);
        }
    }
}
