// Stand-in for Google Play services' GoogleCloudMessaging: registers the app for push messages from
// a sender, making the registration id from the sender and the app's package (own code for running
// under Robolectric; not the real library).
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private final Context context;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /** One instance for the application. */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new GoogleCloudMessaging(appContext);
        }
        return instance;
    }

    /** Returns the registration id of this app for the given senders; no sender throws. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender id");
        }
        for (String senderId : senderIds) {
            if (senderId == null || senderId.isEmpty()) {
                throw new IOException("Invalid sender id");
            }
        }
        String source = context.getPackageName() + ":" + String.join(",", senderIds);
        registrationId = hex(sha256(source));
        return registrationId;
    }

    /** Forgets the registration id. */
    public synchronized void unregister() throws IOException {
        registrationId = null;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
