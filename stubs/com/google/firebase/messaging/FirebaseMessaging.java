// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), whose servers can't be had
// here: only the members the app calls.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * An app's messaging: the device's push token (made on first request), which deleteToken drops.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging defaultInstance = new FirebaseMessaging();

    private String currentToken;
    private boolean autoInitEnabled = true;

    /** The default app's messaging. */
    public static FirebaseMessaging getInstance() {
        return defaultInstance;
    }

    /** The device's push token; a new one is made when there is none. */
    public synchronized Task<String> getToken() {
        if (currentToken == null) {
            currentToken = java.util.UUID.randomUUID().toString();
        }
        return Tasks.forResult(currentToken);
    }

    /** Drops the push token: no message reaches this device until a new token is taken. */
    public synchronized Task<Void> deleteToken() {
        currentToken = null;
        return Tasks.forResult(null);
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
