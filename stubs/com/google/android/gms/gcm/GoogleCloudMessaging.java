/*
 * Stand-in for Google Cloud Messaging (the push service), which no package registry serves. It
 * keeps only what the app calls: a registration id for this device, its removal, and the message
 * type of a received intent. Messages themselves reach the app as intents sent to
 * GcmBroadcastReceiver, as the real service sends them.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instancia;
    private String regId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instancia == null) {
            instancia = new GoogleCloudMessaging();
        }
        return instancia;
    }

    /** Gives this device a registration id for the sender, the same one until unregister(). */
    public synchronized String register(String... senderIds) throws IOException {
        if (regId == null) {
            regId = senderIds[0] + ":" + UUID.randomUUID();
        }
        return regId;
    }

    public synchronized void unregister() throws IOException {
        regId = null;
    }

    /** The "message_type" extra of a received message; a plain message has none. */
    public String getMessageType(Intent intent) {
        String tipo = intent.getStringExtra("message_type");
        return tipo == null ? MESSAGE_TYPE_MESSAGE : tipo;
    }
}
